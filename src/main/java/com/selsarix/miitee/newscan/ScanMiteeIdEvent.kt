/*
 * Serializable holder for a scanned ID and an optional topic, with a readable toString.
 */
package com.selsarix.miitee.newscan

import java.io.Serializable

class ScanMiteeIdEvent(val miiteeId: String, val topic: String? = null) : Serializable {

    override fun toString(): String {
        return "ScanMiteeIdEvent={miiteeID=$miiteeId, topic=$topic}"
    }
}
