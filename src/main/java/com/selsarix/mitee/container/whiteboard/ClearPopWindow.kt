/*
 * Inflates its layout once in the constructor and wires the confirm text; showing the popup is
 * left to the caller.
 */
package com.selsarix.mitee.container.whiteboard

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.selsarix.mitee.R

/**
 * Asks before the board is cleared; confirming runs onClear.
 */
class ClearPopWindow(context: Context, private val onClear: () -> Unit) : PopupWindow() {
    init {
        contentView = LayoutInflater.from(context).inflate(R.layout.popup_clear_board, null)
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isOutsideTouchable = true
        // Being focusable and touchable outside lets a tap outside, or back, close the popup
        // without clearing.
        isFocusable = true
        contentView.findViewById<TextView>(R.id.clear_confirm_tv).setOnClickListener {
            // The popup closes only after onClear returns.
            onClear()
            dismiss()
        }
    }
}
