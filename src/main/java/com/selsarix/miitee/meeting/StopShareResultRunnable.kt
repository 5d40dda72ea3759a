/*
 * Receives the stop-share request's result on the UI thread. On success it refreshes the
 * activity's stop-share view. It then sends a docClose message carrying the file key, room id and
 * room code to the group. The task's callback runs afterwards whether or not the stop succeeded.
 */
package com.selsarix.miitee.meeting

import android.util.Log
import com.alibaba.fastjson.JSONObject
import com.selsarix.miitee.util.FileReportHelper
import com.selsarix.mitee.imlib.IIMService
import com.selsarix.mitee.imlib.IMiteeMsg

class StopShareResultRunnable(private val task : StopShareRunnable, private val ret : Boolean?) : Runnable {

    override fun run() {
        if (ret == true) {
            Log.d(task.activity.TAG, "stop share success")

            task.activity.refreshStopShareView()

            // currShareFileKey is read after refreshStopShareView, so the payload carries whatever
            // value the field holds once that call returns.
            val sb = JSONObject()
            sb.set("file_key", task.activity.currShareFileKey)
            sb.set("room_id", task.activity.roomId)
            sb.set("room_code", task.activity.roomCode)

            // Results of the group notice are only logged; a failure there does not undo the stop
            // or hold back the callback below.
            FileReportHelper.inviteInGroup(task.activity.groupId, task.activity.activityGroupId, IMiteeMsg.docClose(sb.toJSONString()).toString(), object : IIMService.IIMActionCallback<String?> {
                override fun onSuccess(msg: String, s: String?) {
                    Log.d(task.activity.TAG, "inviteInGroup stop share file success")
                }

                override fun onFailure(code: Int, reason: String) {
                    Log.d(task.activity.TAG, "inviteInGroup stop share file err code = $code,reason=$reason")
                }
            })
        }

        // Runs for both success and failure, so the caller always gets control back once a result
        // has arrived.
        task.func()
    }
}
