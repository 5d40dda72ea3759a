/*
 * Logs IM SDK connection changes for the meeting activity and, after a reconnect, resyncs the
 * shared document preview by reopening it on the UI thread with overturn set.
 */
package com.selsarix.miitee.meeting

import android.util.Log

import com.alibaba.fastjson.JSONObject
import com.tencent.imsdk.v2.V2TIMSDKListener

class ImStateListener(private val activity: MeetingMainActivity): V2TIMSDKListener() {
    override fun onConnecting() {
        Log.d(activity.TAG, "im changed, onConnecting")
    }
    override fun onConnectFailed(code: Int, error: String) {
        Log.d(activity.TAG, "im changed, onConnectFailed, code=$code, error=$error")
    }
    override fun onConnectSuccess() {
        Log.d(activity.TAG, "onConnectSuccess")
        val preview = activity.docPreviewPresenter
        // A null presenter, view or parent returns early, so nothing is resynced unless a preview
        // is attached on screen.
        if (preview?.getView()?.parent == null) return
        Log.d(activity.TAG, "docPreview.parent not null, think need sync preview status")
        activity.runOnUiThread {
            var msg = JSONObject()
            msg.put("room_id", activity.roomId)
            msg.put("overturn", true)
            activity.openFilePreview(msg)
        }
    }
}
