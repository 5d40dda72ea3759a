package com.selsarix.miitee.dialog

import android.content.Context
import android.view.View

/**
 * A two-button TipsDialog whose listener hears isCancel: true for the second (cancel) button.
 */
class ConfirmDialog(context: Context, title: String?, content: String?, confirmText: String?, cancelText: String?,
                    confirmColor: Int, cancelColor: Int, listener: (Boolean, View) -> Unit) :
    TipsDialog(context, title, content, confirmText, cancelText, confirmColor, cancelColor,
        { isConfirm, view -> listener(!isConfirm, view) })
