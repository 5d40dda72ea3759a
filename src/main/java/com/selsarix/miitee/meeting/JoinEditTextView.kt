package com.selsarix.miitee.meeting

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText

class JoinEditTextView(context: Context, attrs: AttributeSet) : EditText(context, attrs) {
    fun interface ContextMenuItemClickCallback {
        fun onTextContextMenuItem(id: Int)
    }
    private var contextMenuItemClickCallback: ContextMenuItemClickCallback? = null

    /**
     * Paste and paste-as-plain-text always return true, so the platform never inserts clipboard
     * text itself. The callback fires only when pasteByNumeric accepts the clipboard. Other ids
     * notify the callback first, then fall through to the default handling.
     */
    override fun onTextContextMenuItem(id: Int): Boolean {
        when (id) {
            android.R.id.paste-> {
                if (ClipboardManagerHelper.pasteByNumeric(context)) {
                    contextMenuItemClickCallback?.onTextContextMenuItem(id)
                }
                return true
            }
            android.R.id.pasteAsPlainText -> {
                if (ClipboardManagerHelper.pasteByNumeric(context)) {
                    contextMenuItemClickCallback?.onTextContextMenuItem(id)
                }
                return true
            }
            else -> {
                contextMenuItemClickCallback?.onTextContextMenuItem(id)
            }
        }
        return super.onTextContextMenuItem(id)
    }

    fun setContextMenuItemClickCallback(callback: ContextMenuItemClickCallback?) {
        contextMenuItemClickCallback = callback
    }

}
