/*
 * Callbacks that bracket meeting creation, with the end call reporting success.
 */
package com.selsarix.mitee.create

interface CreateMeetingCallback {
    fun onCreateMeetingStart()

    fun onCreateMeetingEnd(success: Boolean)
}
