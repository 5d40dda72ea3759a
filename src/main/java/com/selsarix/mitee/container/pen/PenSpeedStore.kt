package com.selsarix.mitee.container.pen

import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View

/**
 * Hands the pen's touches on to the view it is attached to, after the delay the user set (ms).
 */
class PenSpeedStore {
    private val handler = Handler(Looper.getMainLooper())
    private var target: View? = null

    fun attachView(view: View?) {
        target = view
    }

    fun handleTouchEvent(event: MotionEvent) {
        val copy = MotionEvent.obtain(event)
        handler.postDelayed({
            target?.dispatchTouchEvent(copy)
            copy.recycle()
        }, speed)
    }

    companion object {
        private var speed = 0L

        @JvmStatic
        fun getSpeed(): Long = speed

        @JvmStatic
        fun setSpeed(delay: Long) {
            speed = delay
        }
    }
}
