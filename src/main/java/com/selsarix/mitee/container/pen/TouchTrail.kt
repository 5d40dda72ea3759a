/*
 * Draws a finger's stroke as one red, round-capped Path over a view. startTrail turns drawing on,
 * addPoint grows the path and invalidates the view, the view's draw passes its canvas to
 * drawTrail, and endTrail hides the stroke.
 */
package com.selsarix.mitee.container.pen

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.view.View

/**
 * The line a finger draws on the view, shown until the finger lifts.
 */
class TouchTrail(context: Context, private val view: View) {
    private val path = Path()
    private var drawing = false
    private var started = false
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        // The width is 6 dp in pixels, so a density of 2 gives 12 px.
        strokeWidth = 6 * context.resources.displayMetrics.density
        strokeCap = Paint.Cap.ROUND
        color = Color.RED
    }

    fun addPoint(x: Float, y: Float) {
        // The first point after endTrail clears the old stroke and starts a new one there; each
        // later point adds a straight segment.
        if (!started) {
            path.reset()
            path.moveTo(x, y)
            started = true
        } else {
            path.lineTo(x, y)
        }
        view.invalidate()
    }

    fun startTrail() {
        drawing = true
    }

    fun endTrail() {
        drawing = false
        started = false
        view.invalidate()
    }

    fun drawTrail(canvas: Canvas?) {
        // Before startTrail, or after endTrail, nothing is drawn even though points may have been
        // added.
        if (drawing) canvas?.drawPath(path, paint)
    }
}
