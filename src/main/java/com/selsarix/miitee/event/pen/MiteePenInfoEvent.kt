/*
 * Serializable pairing of a user ID with pen info; toString prints both as quoted fields.
 */
package com.selsarix.miitee.event.pen

import com.selsarix.mitee.container.pen.MiteePenInfo
import java.io.Serializable

class MiteePenInfoEvent : Serializable {
    var uid: String? = null
    var info: MiteePenInfo? = null

    override fun toString(): String {
        return "{" +
                "uid='" + uid + '\'' +
                ", info='" + info + '\'' +
                '}'
    }
}
