/*
 * Receives the start, failure and end events of a meeting join.
 */
package com.selsarix.mitee.join

interface JoinMeetingCallback {
    fun onJoinMeetingStart()

    fun onJoinMeetingFail(code: Int, msg: String?)

    fun onJoinMeetingEnd(success: Boolean, failReason: String = "")

}
