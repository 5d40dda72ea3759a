/*
 * Holds a room join request with an optional inviter and trace header, as one Serializable value.
 */
package com.selsarix.mitee.tv

import java.io.Serializable

class MiteeRequestJoinEvent(
    val roomId: String,
    val inviter: String?,
    val traceparent: String?
) : Serializable {

    /**
     * A null inviter or traceparent prints as the word null.
     */
    override fun toString(): String {
        return "MiiteeRequestJoinEvent{" +
                "roomId=" + roomId +
                ", inviter=" + inviter +
                ", traceparent=" + traceparent +
                '}'
    }
}
