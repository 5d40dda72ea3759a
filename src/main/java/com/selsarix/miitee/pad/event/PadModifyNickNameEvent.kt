/*
 * Serializable event carrying one nullable nickname string, which toString prints.
 */
package com.selsarix.miitee.pad.event

import java.io.Serializable

class PadModifyNickNameEvent : Serializable {
    var nickname: String? = null

    override fun toString(): String {
        return "PadModifyNickNameEvent{nickname=$nickname}"
    }
}
