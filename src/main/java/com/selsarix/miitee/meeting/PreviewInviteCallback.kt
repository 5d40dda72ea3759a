/*
 * Receives the result of the doc-open group invite sent after a sharer's preview loads, and logs
 * both outcomes.
 */
package com.selsarix.miitee.meeting

import android.util.Log

import com.selsarix.mitee.imlib.IIMService

class PreviewInviteCallback constructor(private val callback: InitPreviewCallback) : IIMService.IIMActionCallback<String?> {

    override fun onSuccess(msg: String, s: String?) {
        Log.d(callback.activity.TAG,"invite in grop doc open success")
    }

    override fun onFailure(code: Int, reason: String) {
        Log.d(callback.activity.TAG,"invite in grop doc open err code = $code reason = $reason")
    }

}
