package com.selsarix.mitee.component

import android.os.Build
import android.view.View

/**
 * Readies a button for the remote: focusable and clickable, and, where the keys drive the screen,
 * focusable in touch mode too. The system's own focus highlight is turned off, since the screens
 * draw their own focus frame (CCFocusDrawable).
 */
object ButtonStyler {

    @JvmStatic
    val instance: ButtonStyler
        get() = this

    @JvmStatic
    fun style(view: View) {
        view.isFocusable = true
        view.isClickable = true
        if (CCFocusDrawable.isFocusMode()) {
            view.isFocusableInTouchMode = true
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            view.defaultFocusHighlightEnabled = false
        }
    }

    @JvmStatic
    fun applyStyle(view: View) = style(view)

    @JvmStatic
    fun setButtonStyle(view: View) = style(view)
}
