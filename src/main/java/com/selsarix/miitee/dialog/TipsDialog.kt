/*
 * Floating dialog on the dialog_sdialog layout. The private constructor fills the title and
 * message, hides either when null or empty, and binds the buttons; the public constructors then
 * label the buttons and attach handlers. The left view is the confirm button and the right the
 * cancel button, the reverse of SDialog. autoDismiss is read at tap time, so setAutoDismiss takes
 * effect even after the dialog is shown.
 */
package com.selsarix.miitee.dialog

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.selsarix.miitee.R

/**
 * A tips dialog: a title, an optional message and one or two buttons. The first button reports
 * isConfirm = true, the second false. A tap dismisses the dialog first, unless setAutoDismiss(false)
 * leaves that to the listener.
 */
open class TipsDialog private constructor(context: Context, title: String?, content: String?) :
    Dialog(context, R.style.BaseFloatingDialog) {

    private var autoDismiss = true
    private val confirmButton: TextView
    private val cancelButton: TextView

    init {
        setContentView(R.layout.dialog_sdialog)
        setText(findViewById<TextView>(R.id.sdialog_title), title)
        setText(findViewById<TextView>(R.id.sdialog_content), content)
        confirmButton = findViewById(R.id.sdialog_left)
        cancelButton = findViewById(R.id.sdialog_right)
    }

    /**
     * One button, okText on it.
     */
    constructor(context: Context, title: String?, content: String?, okText: String?, onOk: () -> Unit) :
            this(context, title, content) {
        // The one-button form hides the right view and uses the left, so onOk fires from
        // sdialog_left.
        cancelButton.visibility = View.GONE
        // A null text is not replaced by a default label, unlike in SDialog.
        confirmButton.text = okText
        confirmButton.setOnClickListener {
            if (autoDismiss) dismiss()
            onOk()
        }
    }

    /**
     * Two buttons; a colour of 0 keeps the button's own.
     */
    constructor(context: Context, title: String?, content: String?, confirmText: String?, cancelText: String?,
                confirmColor: Int, cancelColor: Int, listener: (Boolean, View) -> Unit) : this(context, title, content) {
        confirmButton.text = confirmText
        cancelButton.text = cancelText
        // Non-zero values are colour resource ids resolved against the passed context.
        if (confirmColor != 0) confirmButton.setTextColor(context.getColor(confirmColor))
        if (cancelColor != 0) cancelButton.setTextColor(context.getColor(cancelColor))
        confirmButton.setOnClickListener {
            if (autoDismiss) dismiss()
            listener(true, it)
        }
        cancelButton.setOnClickListener {
            if (autoDismiss) dismiss()
            listener(false, it)
        }
    }

    fun setAutoDismiss(autoDismiss: Boolean) {
        this.autoDismiss = autoDismiss
    }

    private fun setText(view: TextView, text: String?) {
        view.text = text
        view.visibility = if (TextUtils.isEmpty(text)) View.GONE else View.VISIBLE
    }
}
