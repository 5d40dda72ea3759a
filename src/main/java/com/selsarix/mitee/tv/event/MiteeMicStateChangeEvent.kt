/*
 * Serializable event carrying a microphone on or off flag, off by default.
 */
package com.selsarix.mitee.tv.event

import java.io.Serializable

class MiteeMicStateChangeEvent : Serializable {

    var mic_on: Boolean = false

    override fun toString(): String {
        return "MiteeMicStateChangeEvent{" +
                "mic_on=" + mic_on +
                '}'
    }
}
