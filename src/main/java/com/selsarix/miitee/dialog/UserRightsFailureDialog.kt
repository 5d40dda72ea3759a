/*
 * Shows a centered notice on a transparent background, with its title and content read from the
 * right_title and right_content arguments. The confirm button only dismisses the dialog. Every
 * dismissal then runs callback, which starts as an empty function.
 */
package com.selsarix.miitee.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.tencent.trtc.screenshare.R

class UserRightsFailureDialog : CommonDialogFragment() {

    private var titleView: TextView? = null
    private var contentView: TextView? = null
    private var confirmButton: TextView? = null

    private var title: String? = ""
    private var content: String? = ""
    private var callback: (() -> Unit)? = {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            // A missing key falls back to an empty string, so the layout's text is replaced with
            // empty text.
            title = getString("right_title", "")
            content = getString("right_content", "")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        contentView = view.findViewById(R.id.audio_limit_content)
        titleView = view.findViewById(R.id.audio_limit_title)
        confirmButton = view.findViewById(R.id.confirm_button)
        title?.apply {
            titleView?.text = this
        }
        content?.apply {
            contentView?.text = this
        }
        // The button only closes the dialog; the follow-up action runs from onDismiss.
        confirmButton?.setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    override fun getLayoutId2(): Int {
        return R.layout.dialog_user_rights_failure
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        callback?.invoke()
    }

    override fun updateWindowLayout() {
        dialog?.window?.apply {
            attributes?.apply {
                width = getWindowWidth()
                height = getWindowHeight()
                gravity = Gravity.CENTER
            }
            // Writing the attributes back makes the window apply the new size and gravity.
            attributes = attributes
            setBackgroundDrawableResource(R.color.transparent)
            setDimAmount(getDimAmount())
        }
    }

    companion object

}
