/*
 * Draws a loading spinner: a background image spins around the centre while a logo stays fixed in
 * the middle. A ValueAnimator counts from 0 to 350 over 1500 ms with a linear interpolator and
 * restarts forever. Each value is stored in rotate and triggers invalidateSelf, and draw rotates
 * the canvas by that many degrees before drawing the background. onBoundsChange sizes both images
 * from the new bounds. start and stop drive the animator, and stop also returns the angle to zero.
 */
package com.selsarix.miitee.component

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.view.animation.LinearInterpolator

import com.selsarix.miitee.R
import com.selsarix.miitee.util.UI

class MiteeBigLoadingDrawable(
    val context: Context
) : Drawable(), Animatable {
    private val iconPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val bgDrawable = context.resources.getDrawable(R.drawable.mitee_big_loading_bg)
    private val iconDrawable = context.resources.getDrawable(R.drawable.mitee_big_loading_icon)
    var duration : Long = 1500
    var rotate  = 0f
    var animator: ValueAnimator = ValueAnimator.ofInt(0,350)
    private val BG_WIDTH = 61
    private val LOGO_WIDTH = 45
    private val LOGO_HEIGHT = 13
    private val rectF = RectF()
    init {
        bgPaint.isFilterBitmap = true
        iconPaint.isFilterBitmap = true
        // The duration is copied into the animator only here, so assigning duration later does not
        // change the running animation.
        animator.duration = duration
        animator.repeatMode = ValueAnimator.RESTART
        animator.repeatCount = ValueAnimator.INFINITE
        animator.interpolator = LinearInterpolator()
        animator.addUpdateListener {
            rotate = (it.animatedValue as Int).toFloat()
            invalidateSelf()
        }
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        if(bounds != null) {
            rectF.set(bounds)
            // The scale compares the real width with the 61-unit design width, and the logo size
            // follows it. For example, a width of 200 with a scaled logo width of 150 gives left =
            // (200 - 150) / 2 = 25. Values are truncated to whole pixels.
            val scale = bounds.width().toFloat() / UI.getDp(BG_WIDTH)
            val rightLogoWidth = (UI.getDp(LOGO_WIDTH) * scale).toInt()
            val rightLogoHeight = (UI.getDp(LOGO_HEIGHT) * scale).toInt()
            // Child bounds are placed relative to the origin; the pivot in draw likewise uses half
            // of rectF's width and height.
            bgDrawable.bounds = Rect(0,0,bounds.width(),bounds.height())
            val left = (bounds.width() - rightLogoWidth) / 2
            val top = (bounds.height() - rightLogoHeight) / 2
            iconDrawable.bounds = Rect(left,top
                ,left+rightLogoWidth,top+rightLogoHeight)
            // Passing the same rect back does not recurse, because Drawable.setBounds calls
            // onBoundsChange only when the bounds differ.
            setBounds(bounds)
        }
    }

    override fun setAlpha(alpha: Int) {
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {

    }

    override fun getOpacity(): Int {
        return PixelFormat.OPAQUE
    }

    override fun start() {
        animator.start()
    }

    override fun stop() {
        animator.cancel()
        // cancel leaves rotate at its last value, so reset zeroes it and redraws.
        reset()
    }

    override fun isRunning(): Boolean {
        return animator.isRunning
    }

    private fun reset() {
        rotate = 0f
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        canvas.save()
        // Only the background is drawn inside the save/restore pair, so the logo drawn afterwards
        // stays upright.
        canvas.rotate(rotate,rectF.width()/2,rectF.height()/2)
        bgDrawable.draw(canvas)
        canvas.restore()
        iconDrawable.draw(canvas)
    }
}
