/*
 * Unlike KeyboardChangeListener, it calls the listener on every layout pass, not only on changes,
 * and keeps the last answer for isKeyboardActive(). It measures its root view's visible frame and
 * registers itself in init.
 */
package com.selsarix.miitee.meeting.v2.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * Tells whether the soft keyboard covers the window and how tall it is, on every layout pass of
 * the window.
 */
class KeyboardLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    private var listener: KeyboardLayoutListener? = null
    private var keyboardActive = false

    fun interface KeyboardLayoutListener {
        fun onKeyboardStateChanged(isActive: Boolean, keyboardHeight: Int)
    }

    init {
        viewTreeObserver.addOnGlobalLayoutListener {
            val frame = Rect()
            rootView.getWindowVisibleDisplayFrame(frame)
            val screenHeight = rootView.height
            val keyboardHeight = screenHeight - frame.bottom
            // a quarter of the window is more than any navigation bar
            keyboardActive = keyboardHeight > screenHeight / 4
            // When hidden it always reports height 0. When shown it reports the covered height:
            // 2000 minus a visible bottom of 1300 gives 700.
            listener?.onKeyboardStateChanged(keyboardActive, if (keyboardActive) keyboardHeight else 0)
        }
    }

    fun setKeyboardListener(listener: KeyboardLayoutListener?) {
        this.listener = listener
    }

    fun isKeyboardActive(): Boolean = keyboardActive
}
