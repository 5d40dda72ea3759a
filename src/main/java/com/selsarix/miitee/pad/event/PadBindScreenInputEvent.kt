/*
 * Serializable event carrying one nullable miitee_id string, which toString prints in braces.
 */
package com.selsarix.miitee.pad.event

import java.io.Serializable

class PadBindScreenInputEvent : Serializable {
    var miitee_id: String? = null

    override fun toString(): String {
        return "PadBindScreenInputEvent{miitee_id=$miitee_id}"
    }
}
