package com.selsarix.mitee.tv

import android.util.Log
import com.selsarix.miitee.meeting.v2.MeetingActivity
import com.selsarix.miitee.meeting.v2.TVMeetingActivity
import com.selsarix.mitee.http.HttpApi
import com.selsarix.mitee.http.HttpModule
import com.selsarix.mitee.http.data.room.MiteeRoom
import com.selsarix.mitee.http.utils.ThreadUtils
import com.selsarix.mitee.imlib.IIMService
import com.selsarix.mitee.imlib.impl.TencentImManagerImpl
import com.selsarix.mitee.tv.event.JoinActivityFailEvent
import com.selsarix.mitee.user.UserManager
import org.greenrobot.eventbus.EventBus

/**
 * Joins the room at the backend, then its activity, and opens the meeting.
 */
internal fun MiteeTVActivity.joinMeeting(roomId: String) {
    TencentImManagerImpl.newInstance().joinMiteeRoom(null, roomId, object : IIMService.IIMActionCallback<MiteeRoom> {
        override fun onSuccess(msg: String?, room: MiteeRoom?, code: Int) {
            ThreadUtils.runAsync { openMeeting(roomId, room, false) }
        }

        override fun onFailure(code: Int, reason: String?) {
            Log.d(LOG_TAG, "join room $roomId failed: $code $reason")
            EventBus.getDefault().post(JoinActivityFailEvent().apply { room_id = roomId })
        }
    })
}

/**
 * The screen's own meeting with a whiteboard: a new room, named by the server, opened with
 * createWhiteBoard. Blocks; call it off the main thread.
 */
internal fun MiteeTVActivity.createWhiteBoardMeeting() {
    val extra = mapOf("creator_name" to (UserManager.getImUserInfo()?.nickname ?: ""))
    val resp = HttpApi.get(HttpModule.ROOM)?.createMiteeRoomSyn(UserManager.getMiteeUserInfo()?.access_token, 1, extra)
    openMeeting(null, resp?.data?.takeIf { resp.isSuccess }, true)
}

/**
 * Joins the room's activity and starts the meeting screen on both. A room without funcs, or an
 * activity that could not be joined, is reported as JoinActivityFailEvent (the waiting screen
 * ends on it). Blocks.
 */
private fun MiteeTVActivity.openMeeting(roomId: String?, room: MiteeRoom?, createWhiteBoard: Boolean) {
    val resp = room?.funcs?.let {
        HttpApi.get(HttpModule.ACTIVITY)?.joinMiteeActivitySyn(UserManager.getMiteeUserInfo()?.access_token, room.room_id)
    }
    val activity = resp?.data?.takeIf { resp.isSuccess && it.funcs != null }
    Log.d(LOG_TAG, "openMeeting room=${room?.room_id ?: roomId}, activity=${activity?.activity_id}, createWhiteBoard=$createWhiteBoard")
    if (activity == null) {
        EventBus.getDefault().post(JoinActivityFailEvent().apply { room_id = room?.room_id ?: roomId })
        return
    }
    MeetingActivity.start(this, room, activity, null, TVMeetingActivity::class.java, createWhiteBoard)
}
