/*
 * Handles the exit dialog's two choices: leaving the call stops sharing, leaves the room
 * afterwards and finishes the activity, while ending the meeting calls exit(true).
 */
package com.selsarix.miitee.meeting

import android.util.Log

import com.selsarix.miitee.meeting.view.ExitMeetingDialogFragment

class ExitMeetingCallback constructor( val menu: HeadBarClickListener): ExitMeetingDialogFragment.OnExitMeetingCallback {

    override fun onExitTrtc() {
        Log.d(menu.activity.TAG,"exit trtc")
        menu.activity.stopShare(StopTrtcRoomAction(this))
        menu.activity.finish()
    }

    override fun onFinishMeeting() {
        menu.activity.exit(true)
    }
}
