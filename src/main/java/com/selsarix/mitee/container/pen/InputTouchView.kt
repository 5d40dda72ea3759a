/*
 * Captures local touches on a transparent, clickable overlay and feeds them to a TouchTrail that
 * is created on the first event and drawn in onDraw. Each event is also forwarded to an optional
 * PenSpeedStore. The listener returns false, so handling here never stops the view's own touch
 * processing.
 */
package com.selsarix.mitee.container.pen

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

class InputTouchView : FrameLayout {
    constructor(context: Context) : super(context) {
        setup()
    }

    constructor(context: Context, attributes: AttributeSet) : super(context, attributes) {
        setup()
    }

    constructor(context: Context, attributes: AttributeSet, defStyleAttr: Int) : super(
        context,
        attributes,
        defStyleAttr
    ) {
        setup()
    }

    var touchPoint: TouchTrail? = null

    var helper: PenSpeedStore? = null

    /**
     * Posting defers the helper call until this view's message queue runs it. helper is read only
     * then, so a helper assigned before the post runs still receives the view.
     */
    fun attachView(view: View?) {
        post {
            notifyViewAttached(view)
        }
    }

    private fun notifyViewAttached(view: View?) {
        helper?.attachView(view)
    }

    private fun setup() {
        setBackgroundColor(0)
        setClickable(true)
        setOnTouchListener(touchListener)
    }

    /**
     * Only the raw DOWN, MOVE and UP values are matched. Any other action, such as CANCEL or a
     * secondary-pointer action, leaves the trail untouched.
     */
    private fun handleTouch(event: MotionEvent) {
        if (touchPoint == null) {
            touchPoint = TouchTrail(context, this)
        }

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchPoint?.addPoint(event.x, event.y)
                touchPoint?.startTrail()
            }
            MotionEvent.ACTION_UP -> {
                touchPoint?.endTrail()
            }
            MotionEvent.ACTION_MOVE -> {
                touchPoint?.addPoint(event.x, event.y)
            }
        }
    }

    // 处理触摸事件并透传给 helper
    private fun onTouch(v: View, event: MotionEvent): Boolean {
        handleTouch(event)
        helper?.handleTouchEvent(event)
        return false
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        touchPoint?.drawTrail(canvas)
    }

    @SuppressLint("ClickableViewAccessibility")
    private val touchListener = OnTouchListener { v, event -> onTouch(v, event) }
}
