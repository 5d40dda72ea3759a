/*
 * Two extension functions on MiteeTVActivity open meetings and report failure on the bus.
 * joinMeeting puts the room id on JoinActivityFailEvent so listeners know which room failed, while
 * createWhiteBoardMeeting posts the event without one.
 */
package com.selsarix.mitee.tv

import android.util.Log
import com.selsarix.miitee.meeting.join.JoinActivityHelper
import com.selsarix.mitee.create.CreateMeetingCallback
import com.selsarix.mitee.create.CreateMeetingHelper
import com.selsarix.mitee.create.JoinActivityCallback
import com.selsarix.mitee.http.data.room.MiteeRoom
import com.selsarix.mitee.imlib.IIMService
import com.selsarix.mitee.imlib.impl.TencentImManagerImpl
import com.selsarix.mitee.tv.event.JoinActivityFailEvent
import org.greenrobot.eventbus.EventBus

/**
 * Joins the room at the backend, then its activity through the app's own helper (the activity, its
 * IM group and TRTC), which opens the meeting. A room without funcs, or an activity that could not
 * be joined, is reported as JoinActivityFailEvent (the waiting screen ends on it).
 */
internal fun MiteeTVActivity.joinMeeting(roomId: String) {
    // A new TencentImManagerImpl is made for each join, with null as its first argument.
    TencentImManagerImpl.newInstance().joinMiteeRoom(null, roomId, object : IIMService.IIMActionCallback<MiteeRoom> {
        override fun onSuccess(msg: String?, room: MiteeRoom?, code: Int) {
            // onFailure is called with the success's own code and message, so a room without funcs
            // posts the same event as a failed join.
            if (room?.funcs == null) return onFailure(code, msg)
            JoinActivityHelper(this@joinMeeting).joinActivity(room, object : JoinActivityCallback {
                override fun onJoinActivityStart() {}

                override fun onJoinActivityEnd(success: Boolean, failReason: String, failCode: Int) {
                    // A successful end posts nothing, and the opened meeting takes over from
                    // there.
                    if (!success) onFailure(failCode, failReason)
                }
            })
        }

        override fun onFailure(code: Int, reason: String?) {
            Log.d(LOG_TAG, "join room $roomId failed: $code $reason")
            // Logged and posted on whichever thread the callback comes on; the bus delivers it to
            // each subscriber by that subscriber's thread mode.
            EventBus.getDefault().post(JoinActivityFailEvent().apply { room_id = roomId })
        }
    })
}

/**
 * The screen's own meeting with a whiteboard: a new room, made and joined by the app's own helper,
 * opened with createWhiteBoard.
 */
internal fun MiteeTVActivity.createWhiteBoardMeeting() {
    CreateMeetingHelper(this).apply {
        callback = object : CreateMeetingCallback {
            override fun onCreateMeetingStart() {}

            override fun onCreateMeetingEnd(success: Boolean) {
                // The start is ignored and only a failure is posted, with no room id.
                if (!success) EventBus.getDefault().post(JoinActivityFailEvent())
            }
        }
    }.createMeeting(this, createWhiteBoard = true)
}
