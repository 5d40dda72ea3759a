/*
 * Serializable batch of simple motion events tagged with a user ID and a group ID. set overwrites
 * all three fields in one call and returns the same instance, so filling and passing the event can
 * be one expression.
 */
package com.selsarix.miitee.event.pen

import com.selsarix.mitee.container.pen.SimpleMotionEvent
import java.io.Serializable

class MiteePenMotionEvent : Serializable {
    var uid: String? = null
    var groupId: String? = null
    var event: MutableList<SimpleMotionEvent>? = null
    /**
     * uid and groupId default to null, so leaving them out clears any earlier values.
     */
    fun set(
        uid: String? = null,
        groupId: String? = null,
        event: MutableList<SimpleMotionEvent>?,
    ): MiteePenMotionEvent {
        this.uid = uid
        this.groupId = groupId
        this.event = event
        return this
    }
    override fun toString(): String {
        return "{" +
                "uid='" + uid + '\'' +
                ", groupId='" + groupId + '\'' +
                ", event='" + event + '\'' +
                '}'
    }
}
