/*
 * Sends the msg text to the meeting's groups through FileReportHelper, whose callback only logs.
 * It then reports the new state against the activity's roomId and currShareFileKey. The report
 * does not look at whether the group send succeeded.
 */
package com.selsarix.miitee.meeting

import android.util.Log

import com.selsarix.miitee.util.FileReportHelper
import com.selsarix.mitee.imlib.IIMService
import com.selsarix.mitee.imlib.IMiteeMsg

import kotlin.jvm.internal.Ref

/**
 * The sharer's play, pause or seek of a shared video, on the IO thread: the members hear it
 * through the group invite, and the room's show state on the server follows (state, position in
 * seconds), for members who join later.
 */
class VideoPlayTask(private val msg: IMiteeMsg, private val activity: MeetingMainActivity,
                    private val state: Ref.IntRef, private val position: Float) : Runnable {

    override fun run() {
        FileReportHelper.inviteInGroup(activity.groupId, activity.activityGroupId, msg.toString(), object : IIMService.IIMActionCallback<String?> {
            override fun onSuccess(msg: String, s: String?) {
                Log.d(activity.TAG, "inviteInGroup video play success")
            }

            override fun onFailure(code: Int, reason: String) {
                Log.d(activity.TAG, "inviteInGroup video play err code = $code,reason=$reason")
            }
        })
        // position is truncated to whole seconds, so 12.9 reports 12. state is read from the
        // IntRef at this moment, so a change the caller makes before the task runs is what gets
        // reported.
        val ret = FileReportHelper.reportVideoStateChange(activity.roomId, activity.currShareFileKey, state.element, position.toInt(), 0)
        Log.d(activity.TAG, "report video state ret = $ret, state=${state.element}, position=$position")
    }
}
