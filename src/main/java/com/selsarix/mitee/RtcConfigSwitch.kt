package com.selsarix.mitee

/**
 * Whether a meeting asks the server for its RTC settings on entry.
 */
object RtcConfigSwitch {

    @JvmStatic
    fun isEnabled(): Boolean = true
}
