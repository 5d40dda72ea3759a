/*
 * Empty serializable event with no fields; its type is the signal.
 */
package com.selsarix.mitee.tv.event

import java.io.Serializable

class TVImInitSuccessEvent : Serializable {

}
