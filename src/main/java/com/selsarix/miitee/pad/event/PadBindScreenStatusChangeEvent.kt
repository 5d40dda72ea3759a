/*
 * Serializable event carrying an integer status that defaults to -1; toString shows it both raw
 * and through PadBindManager.formatStatus.
 */
package com.selsarix.miitee.pad.event

import com.selsarix.miitee.pad.PadBindManager
import java.io.Serializable

class PadBindScreenStatusChangeEvent : Serializable {
    var status: Int = -1

    override fun toString(): String {
        return "PadBindScreenStatusChangeEvent{status=$status, display=${PadBindManager.formatStatus(status)}}"
    }
}
