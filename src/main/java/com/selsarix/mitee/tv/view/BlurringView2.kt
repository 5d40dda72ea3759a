/*
 * Each draw renders the background view into a bitmap one sixteenth the size, then scales it over
 * this view's bounds with bitmap filtering, which softens it. The veil and the rounded clip are
 * drawn every time, even with no background set.
 */
package com.selsarix.mitee.tv.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * Shows, within rounded corners, a blurred copy of what another view (the background) shows behind
 * it: that view drawn small and stretched back, under a light veil.
 */
class BlurringView2 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var blurredView: View? = null
    var roundCorner: Float = 0f
        private set
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val veil = Paint().apply { color = Color.argb(64, 255, 255, 255) }
    private val path = Path()
    private val rect = RectF()

    fun setBlurredView(view: View?) {
        blurredView = view
        invalidate()
    }

    fun setRoundCorner(radius: Float) {
        roundCorner = radius
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        path.reset()
        path.addRoundRect(rect, roundCorner, roundCorner, Path.Direction.CW)
        canvas.save()
        canvas.clipPath(path)
        // Skips the copy while either view has no size, since createBitmap needs positive sizes.
        blurredView?.takeIf { it.width > 0 && it.height > 0 && width > 0 && height > 0 }?.let { source ->
            val small = Bitmap.createBitmap(maxOf(width / SCALE, 1), maxOf(height / SCALE, 1), Bitmap.Config.ARGB_8888)
            val smallCanvas = Canvas(small)
            val here = IntArray(2).also { getLocationInWindow(it) }
            val there = IntArray(2).also { source.getLocationInWindow(it) }
            // Scaling comes first, so the translation below is in full-size pixels. With this view
            // at x 100 and the background at x 0, the shift is -100, which brings the part behind
            // this view to the bitmap's corner.
            smallCanvas.scale(1f / SCALE, 1f / SCALE)
            smallCanvas.translate((there[0] - here[0]).toFloat(), (there[1] - here[1]).toFloat())
            source.draw(smallCanvas)
            canvas.drawBitmap(small, null, rect, paint)
            // A new bitmap is made and freed on every draw.
            small.recycle()
        }
        canvas.drawRect(rect, veil)
        canvas.restore()
    }

    private companion object {
        const val SCALE = 16
    }
}
