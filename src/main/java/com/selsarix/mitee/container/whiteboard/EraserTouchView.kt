/*
 * Draws a grey ring of radius 24 px at the last touch point. Each touch event forwarded to it
 * moves or hides the ring and redraws.
 */
package com.selsarix.mitee.container.whiteboard

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * Shows where the eraser is while the finger is down on the board.
 */
class EraserTouchView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 3f
        color = Color.GRAY
    }
    /**
     * A negative x means no ring; y is left as it was, because onDraw checks only x.
     */
    private var x = -1f
    private var y = -1f

    fun forwardTouchEvent(event: MotionEvent) {
        // Every other action, down and move included, moves the ring.
        if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
            x = -1f
        } else {
            x = event.x
            y = event.y
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A touch at exactly x = 0 still draws, since the test is x >= 0.
        if (x >= 0) {
            canvas.drawCircle(x, y, 24f, paint)
        }
    }
}
