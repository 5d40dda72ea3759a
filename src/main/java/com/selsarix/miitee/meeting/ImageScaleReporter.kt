/*
 * Runnable that reports an image scale or page change for the current shared file and, only when
 * the report call returns true, broadcasts it to the meeting's IM group. The message carries
 * scale, offsets and page; key "image_scale" selects a scale message, any other key a page-change
 * message.
 */
package com.selsarix.miitee.meeting

import android.text.TextUtils
import android.util.Log

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.selsarix.miitee.event.ImageScaleEvent
import com.selsarix.miitee.util.FileReportHelper
import com.selsarix.mitee.imlib.IIMService
import com.selsarix.mitee.imlib.IMiteeMsg

class ImageScaleReporter(private val activity: MeetingMainActivity, private val ev: ImageScaleEvent, private val key: String): Runnable {
    override fun run() {
        var ret = FileReportHelper.reportImageStateChange(activity.roomId, activity.currShareFileKey, activity.currentPage, ev)
        Log.e(activity.TAG, "report image scale ret = $ret ,ev = " + JSON.toJSONString(ev))
        // Any result other than true sends nothing, so peers only see changes the report call
        // accepted.
        if (ret == true) {
            var data = JSONObject()
            data.put("scale", ev.scale)
            data.put("offset_x", ev.offset_x)
            data.put("offset_y", ev.offset_y)
            // The page is read from the activity when the runnable executes, not taken from the
            // event.
            data.put("page", activity.currentPage)
            val msg = if (TextUtils.equals("image_scale",key)) {
                IMiteeMsg.scaleImage(data.toJSONString())
            } else {
                IMiteeMsg.docChangePage(data.toJSONString())
            }
            // Both outcomes are only logged; a failed group send is not retried.
            FileReportHelper.inviteInGroup(activity.groupId, activity.activityGroupId, msg.toString(), object : IIMService.IIMActionCallback<String?> {
                override fun onSuccess(msg: String, groupID: String?) {
                    Log.d(activity.TAG, "invite in grop doc open success")

                }
                override fun onFailure(code: Int, reason: String) {
                    Log.d(activity.TAG, "invite in grop doc open err code = $code reason = $reason")
                }
            })
        }
    }
}
