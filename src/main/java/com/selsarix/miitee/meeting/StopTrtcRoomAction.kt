package com.selsarix.miitee.meeting

class StopTrtcRoomAction constructor( private val callback: ExitMeetingCallback) : () -> Unit {

    /**
     * Local audio is stopped before the room is exited.
     */
    override fun invoke() {
        callback.menu.activity.MTRTCCloud.stopLocalAudio();
        callback.menu.activity.MTRTCCloud.exitRoom();
    }
}
