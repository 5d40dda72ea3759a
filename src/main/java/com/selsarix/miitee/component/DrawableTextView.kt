/*
 * Declares an empty class with no members or behaviour.
 */
package com.selsarix.miitee.component

class DrawableTextView {

}
