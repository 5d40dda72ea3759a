/*
 * Formats a count of seconds as a clock string through TimeStringUtils.
 */
package com.selsarix.miitee.util

object TimeFormatter {
    fun format(seconds: Long) = TimeStringUtils.secToTime(seconds)
}
