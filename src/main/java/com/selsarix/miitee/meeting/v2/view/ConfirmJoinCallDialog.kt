/*
 * A dialog fragment with cancel and confirm buttons. Both buttons dismiss it, and confirm first
 * runs a callback the host supplies through setOnConfirmCallback.
 */
package com.selsarix.miitee.meeting.v2.view

import android.os.Bundle
import android.view.View
import com.selsarix.miitee.component.BaseMobileDialogFragment
import com.selsarix.mitee.tv.utils.UI
import com.tencent.trtc.screenshare.R

class ConfirmJoinCallDialog : BaseMobileDialogFragment() {
    private var cancelView: View? = null
    private var confirmView: View? = null

    private var onConfirmCallback:(()->Unit)? = null

    override fun getLayoutId(): Int {
        return R.layout.layout_join_call_dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        cancelView = view.findViewById(R.id.cancel_view)
        confirmView = view.findViewById(R.id.sure_view)
        cancelView?.setOnClickListener(::onCancelClicked)
        confirmView?.setOnClickListener(::onConfirmClicked)
    }

    private fun onCancelClicked(v: View) {
        dismissAllowingStateLoss()
    }

    private fun onConfirmClicked(v: View) {
        // With no callback set, confirming behaves the same as cancelling.
        onConfirmCallback?.invoke()
        dismissAllowingStateLoss()
    }

    fun setOnConfirmCallback(callback: (() -> Unit)?) {
        onConfirmCallback = callback
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the callback on destroy drops the reference to the host's lambda, so a
        // recreated dialog has no callback until it is set again.
        onConfirmCallback = null
    }

    override fun getDialogMargin(): Int {
        return UI.dp(38)
    }
}
