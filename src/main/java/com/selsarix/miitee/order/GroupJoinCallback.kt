/*
 * Both callbacks only write a debug log under the order detail screen's tag; neither result
 * changes any state or retries the join.
 */
package com.selsarix.miitee.order

import android.util.Log
import com.selsarix.mitee.imlib.IIMService

/**
 * The booked room's IM group is joined only to hear it being dismissed, so the outcome is logged.
 */
class GroupJoinCallback : IIMService.IIMActionCallback<Any?> {
    override fun onSuccess(msg: String?, t: Any?) {
        Log.d(OrderDetailActivity.TAG, "join order group: $msg")
    }

    override fun onFailure(code: Int, reason: String?) {
        Log.d(OrderDetailActivity.TAG, "join order group failed, code=$code, reason=$reason")
    }
}
