/*
 * Serializable event with no fields; its type alone is the signal.
 */
package com.selsarix.miitee.guide

import java.io.Serializable

class GuideFinishEvent : Serializable {

}
