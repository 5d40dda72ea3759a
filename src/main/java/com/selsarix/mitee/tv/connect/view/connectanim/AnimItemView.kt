/*
 * Draws a filled shape with a peaked top, its apex at top centre and its sides sloping down to
 * half height, and can run a loaded view animation over it. onMeasure settles the size and
 * rebuilds the vertical gradient to span it; onDraw fills the path twice, flat colour first, then
 * the gradient.
 */
package com.selsarix.mitee.tv.connect.view.connectanim

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.view.View
import android.view.animation.AnimationUtils

import com.selsarix.mitee.tv.R

//动画封装view
class AnimItemView(context: Context) : View(context) {

    private val path = Path()
    private val basePaint = Paint()
    private val gradientPaint = Paint()
    private val startColor = Color.parseColor("#88FFA327")
    private val endColor = Color.parseColor("#00FFA327")
    init {
        basePaint.color = endColor
        basePaint.isAntiAlias = true
        basePaint.style = Paint.Style.FILL
        gradientPaint.color = startColor
        gradientPaint.isAntiAlias = true
        gradientPaint.style = Paint.Style.FILL
    }

    fun startLoading() {
        // Clearing first restarts the animation from its beginning if one is already running.
        clearAnimation()
        startAnimation(AnimationUtils.loadAnimation(context, R.anim.connecting_anim))
    }

    fun stopLoading() {
        clearAnimation()
    }

    override fun onDraw(canvas: Canvas?) {
        // Example at 1920 by 2160: (960,0), (0,1080), (0,2160), (1920,2160), (1920,1080), closed
        // back to the apex.
        path.reset()
        path.moveTo(width / 2f, 0f)
        path.lineTo(0f, height / 2f)
        path.lineTo(0f, height.toFloat())
        path.lineTo(width.toFloat(), height.toFloat())
        path.lineTo(width.toFloat(), height / 2f)
        path.close()
        canvas?.drawPath(path, basePaint)
        canvas?.drawPath(path, gradientPaint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        var widthSize = MeasureSpec.getSize(widthMeasureSpec)
        var heightSize = MeasureSpec.getSize(heightMeasureSpec)

        // Under AT_MOST the offered size is replaced by a fixed one, not capped by it; EXACTLY and
        // UNSPECIFIED keep the spec size.
        if (widthMode == MeasureSpec.AT_MOST) {
            widthSize = 1920
        }
        if (heightMode == MeasureSpec.AT_MOST) {
            heightSize = 2160
        }
        // Built here because it must span the height just chosen: top centre to bottom centre,
        // clamped, startColor to endColor.
        val name = LinearGradient(
                widthSize / 2f,
                0f,
                widthSize / 2f,
                heightSize.toFloat(),
                startColor,
                endColor,
                Shader.TileMode.CLAMP
        )
        gradientPaint.shader = name
        setMeasuredDimension(widthSize, heightSize)
    }

}
