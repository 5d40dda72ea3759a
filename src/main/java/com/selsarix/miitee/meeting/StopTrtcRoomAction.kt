/*
 * Stops local audio, then leaves the TRTC room on the activity reached through the exit callback.
 */
package com.selsarix.miitee.meeting

class StopTrtcRoomAction constructor( private val callback: ExitMeetingCallback) : () -> Unit {

    override fun invoke() {
        callback.menu.activity.mTRTCCloud.stopLocalAudio();
        callback.menu.activity.mTRTCCloud.exitRoom();
    }
}
