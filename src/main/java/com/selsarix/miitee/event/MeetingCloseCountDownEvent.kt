/*
 * Serializable holder for a countdown message; toString wraps the message in braces.
 */
package com.selsarix.miitee.event

import com.selsarix.mitee.imlib.IMiteeMsg
import java.io.Serializable

class MeetingCloseCountDownEvent : Serializable {
    var msg: IMiteeMsg? = null
    override fun toString(): String {
        return "MeetingCloseCountDownEvent{" +
                "$msg" +
                '}'
    }
}
