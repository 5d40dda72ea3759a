package com.selsarix.mitee.component

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View

/**
 * The large screen's focus frame, set as a view's background: a rounded fill, and a border (with
 * an optional shadow) that shows while the border is on (the default) or the view has focus.
 * start() makes the border breathe until stop(); with focus scaling on, the view grows a little
 * when focused. Setters come under several names and return the drawable, so they chain.
 */
class CCFocusDrawable(val context: Context?) : Drawable(), Animatable {

    var cornerRadius = 0f
    /** Room between the border and the fill. */
    var fillPadding = 0f
    var strokeWidth = 0f

    private var strokeColor = Color.WHITE
    private var gradientColors: IntArray? = null
    private var gradientVertical = false
    private var fillColor = Color.TRANSPARENT
    private var fillEnabled = true
    private var shadowWidth = 0f
    private var shadowColor = 0x40000000
    private var shadowEnabled = true
    private var focused = false
    private var showBorder = true
    private var focusScaleEnabled = false
    private var breathEnabled = true
    private var baseAlpha = 1f
    private var breath = 1f

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val rect = RectF()

    private val animator = ValueAnimator.ofFloat(1f, 0.4f).apply {
        duration = 1000
        repeatMode = ValueAnimator.REVERSE
        repeatCount = ValueAnimator.INFINITE
        addUpdateListener {
            breath = it.animatedValue as Float
            invalidateSelf()
        }
    }

    fun setFocused(focused: Boolean): CCFocusDrawable = apply {
        this.focused = focused
        if (focusScaleEnabled) {
            val scale = if (focused) FOCUS_SCALE else 1f
            (callback as? View)?.animate()?.scaleX(scale)?.scaleY(scale)?.start()
        }
        invalidateSelf()
    }

    fun setStrokeColor(color: Int): CCFocusDrawable = apply {
        strokeColor = color
        gradientColors = null
        invalidateSelf()
    }

    fun setBorderColor(color: Int) = setStrokeColor(color)

    fun setColor(color: Int) = setStrokeColor(color)

    fun setGradientColors(orientation: GradientDrawable.Orientation, colors: IntArray): CCFocusDrawable = apply {
        gradientColors = colors
        gradientVertical = orientation == GradientDrawable.Orientation.TOP_BOTTOM ||
            orientation == GradientDrawable.Orientation.BOTTOM_TOP
        invalidateSelf()
    }

    fun setStrokeWidth(width: Number): CCFocusDrawable = apply {
        strokeWidth = width.toFloat()
        invalidateSelf()
    }

    fun setBorderWidth(width: Number) = setStrokeWidth(width)

    fun setFocusWidth(width: Number) = setStrokeWidth(width)

    fun setCornerRadius(radius: Number): CCFocusDrawable = apply {
        cornerRadius = radius.toFloat()
        invalidateSelf()
    }

    fun setRadius(radius: Number) = setCornerRadius(radius)

    fun setFillColor(color: Int): CCFocusDrawable = apply {
        fillColor = color
        invalidateSelf()
    }

    fun setSolidColor(color: Int) = setFillColor(color)

    fun setFillEnabled(enabled: Boolean): CCFocusDrawable = apply {
        fillEnabled = enabled
        invalidateSelf()
    }

    fun setFilled(filled: Boolean) = setFillEnabled(filled)

    fun setSolidVisible(visible: Boolean) = setFillEnabled(visible)

    /**
     * A border that is off shows only while focused.
     */
    fun setShowBorder(show: Boolean): CCFocusDrawable = apply {
        showBorder = show
        invalidateSelf()
    }

    fun setBorderEnabled(enabled: Boolean) = setShowBorder(enabled)

    fun setBorderVisible(visible: Boolean) = setShowBorder(visible)

    fun setStrokeGap(gap: Number): CCFocusDrawable = apply {
        fillPadding = gap.toFloat()
        invalidateSelf()
    }

    fun setGapWidth(gap: Number) = setStrokeGap(gap)

    fun setBorderInset(gap: Number) = setStrokeGap(gap)

    fun setPadding(gap: Number) = setStrokeGap(gap)

    fun setShadowWidth(width: Number): CCFocusDrawable = apply {
        shadowWidth = width.toFloat()
        invalidateSelf()
    }

    fun setShadowRadius(radius: Number) = setShadowWidth(radius)

    fun setShadowColor(color: Int): CCFocusDrawable = apply {
        shadowColor = color
        invalidateSelf()
    }

    fun setShadowEnabled(enabled: Boolean): CCFocusDrawable = apply {
        shadowEnabled = enabled
        invalidateSelf()
    }

    fun setFocusScaleEnabled(enabled: Boolean): CCFocusDrawable = apply { focusScaleEnabled = enabled }

    fun setBreathEnabled(enabled: Boolean): CCFocusDrawable = apply {
        breathEnabled = enabled
        if (!enabled) stop()
    }

    /**
     * The frame always follows the bounds, whatever the gravity.
     */
    fun setGravity(gravity: Int): CCFocusDrawable = this

    /**
     * The border's alpha, from 0 to 1, while it is not breathing.
     */
    fun setAlpha(alpha: Float): CCFocusDrawable = apply {
        baseAlpha = alpha.coerceIn(0f, 1f)
        invalidateSelf()
    }

    override fun setAlpha(alpha: Int) {
        setAlpha(alpha / 255f)
    }

    override fun draw(canvas: Canvas) {
        val shadow = if (shadowEnabled) shadowWidth else 0f
        if (fillEnabled && Color.alpha(fillColor) != 0) {
            val inset = shadow + strokeWidth + fillPadding
            rect.set(bounds)
            rect.inset(inset, inset)
            fillPaint.color = fillColor
            val r = (cornerRadius - strokeWidth - fillPadding).coerceAtLeast(0f)
            canvas.drawRoundRect(rect, r, r, fillPaint)
        }
        if ((focused || showBorder) && strokeWidth > 0f) {
            val inset = shadow + strokeWidth / 2
            rect.set(bounds)
            rect.inset(inset, inset)
            strokePaint.strokeWidth = strokeWidth
            val colors = gradientColors
            strokePaint.shader = if (colors != null && colors.size > 1) {
                if (gradientVertical) LinearGradient(0f, rect.top, 0f, rect.bottom, colors, null, Shader.TileMode.CLAMP)
                else LinearGradient(rect.left, 0f, rect.right, 0f, colors, null, Shader.TileMode.CLAMP)
            } else null
            strokePaint.color = colors?.firstOrNull() ?: strokeColor
            val alpha = if (animator.isRunning) breath else baseAlpha
            strokePaint.alpha = (Color.alpha(strokePaint.color) * alpha).toInt()
            if (shadow > 0f) strokePaint.setShadowLayer(shadow, 0f, 0f, shadowColor) else strokePaint.clearShadowLayer()
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, strokePaint)
        }
    }

    /**
     * Breathes only when breathing is on.
     */
    override fun start() {
        if (breathEnabled && !animator.isRunning) {
            animator.start()
        }
    }

    override fun stop() {
        animator.cancel()
        invalidateSelf()
    }

    override fun isRunning(): Boolean = animator.isRunning

    override fun setColorFilter(colorFilter: ColorFilter?) {
        fillPaint.colorFilter = colorFilter
        strokePaint.colorFilter = colorFilter
        invalidateSelf()
    }

    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    companion object {
        private const val FOCUS_SCALE = 1.05f

        /**
         * True on a device driven by a remote's keys rather than by touch.
         */
        @JvmStatic
        fun isFocusMode(): Boolean =
            Resources.getSystem().configuration.touchscreen == Configuration.TOUCHSCREEN_NOTOUCH

        /**
         * True while the system lets animations run, so the border can breathe.
         */
        @JvmStatic
        fun isBreathSupported(): Boolean = ValueAnimator.areAnimatorsEnabled()
    }
}
