/*
 * Wraps an IMiteeMsg about screen-share state. getKey and getSubKey expose the two message keys,
 * and Content holds a media_id with its pause flag.
 */
package com.selsarix.mitee.event

import com.selsarix.mitee.imlib.IMiteeMsg
import java.io.Serializable

class ShareScreenStateChangeEvent: Serializable {
    companion object {
        private const val KEY = "rtc_state"
        private const val SUB_KEY = "rtc_pause_state"
        fun getKey() = KEY
        fun getSubKey() = SUB_KEY
    }
    class Content: Serializable {
        var media_id: String? = null

        /**
         * 屏幕共享是否暂停。true 暂停，false 正常共享
         */
        var rtc_source_pause: Boolean = false
    }

    var msg: IMiteeMsg? = null
}
