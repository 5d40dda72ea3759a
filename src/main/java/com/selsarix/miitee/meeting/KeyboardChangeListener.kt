/*
 * The listener registers itself on the content view's tree as soon as create() builds it, and only
 * destroy() takes it off and drops the callback. On every layout pass it compares the window's
 * visible bottom with the root view's height. The callback runs only when the shown or hidden
 * answer flips.
 */
package com.selsarix.miitee.meeting

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

/**
 * Watches the activity's content for the soft keyboard: the keyboard counts as shown when it
 * covers more than a quarter of the window. The listener hears only changes, with the height.
 */
class KeyboardChangeListener private constructor(activity: Activity) : ViewTreeObserver.OnGlobalLayoutListener {

    private val content: View = activity.findViewById<View>(android.R.id.content)!!
    private var listener: KeyboardListener? = null
    private var isShowing = false

    init {
        content.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    fun setKeyboardListener(listener: KeyboardListener?) {
        this.listener = listener
    }

    fun destroy() {
        content.viewTreeObserver.removeOnGlobalLayoutListener(this)
        listener = null
    }

    override fun onGlobalLayout() {
        val frame = Rect()
        content.getWindowVisibleDisplayFrame(frame)
        val rootHeight = content.rootView.height
        // Example: a root of 2000 px with a visible bottom of 1200 gives 800, which is over 500,
        // so the keyboard counts as shown.
        val keyboardHeight = rootHeight - frame.bottom
        val show = keyboardHeight > rootHeight / 4
        if (show != isShowing) {
            isShowing = show
            listener?.onKeyboardChange(show, if (show) keyboardHeight else 0)
        }
    }

    fun interface KeyboardListener {
        fun onKeyboardChange(isShow: Boolean, keyboardHeight: Int)
    }

    companion object {
        @JvmStatic
        fun create(activity: Activity): KeyboardChangeListener = KeyboardChangeListener(activity)
    }
}
