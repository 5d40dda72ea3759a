/*
 * Turns a count of seconds into a zero-padded clock string for display.
 */
package com.selsarix.miitee.util

object TimeStringUtils {
    /** Seconds as "mm:ss", or "HH:mm:ss" from one hour on. */
    fun secToTime(seconds: Long): String {
        // Hours are not capped and minutes never roll into hours below one: 3725 gives 01:02:05,
        // 125 gives 02:05 and 3599 stays 59:59.
        val h = seconds / 3600
        val m = seconds % 3600 / 60
        val s = seconds % 60
        return if (h > 0) String.format("%02d:%02d:%02d", h, m, s) else String.format("%02d:%02d", m, s)
    }
}
