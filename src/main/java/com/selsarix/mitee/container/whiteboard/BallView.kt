/*
 * Draws a fixed-size square view holding a filled circle, a thin stroke just outside it, and, when
 * checked, a wider outer ring. Each constructor stores the context and then builds the three
 * paints. setColor and setCheck change the fill color or the ring flag and then invalidate, so the
 * next onDraw shows the change.
 */
package com.selsarix.mitee.container.whiteboard

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import com.selsarix.miitee.util.UI
import com.selsarix.mitee.R

open class BallView : View {
    /**
     * Width, height and the circle centre all come from this one value; diameter equals it, so the
     * centre is (size / 2, size / 2).
     */
    private val size: Float = UI.dpToPx(37f)
    private val diameter: Float = size

    private val defaultColor = "#E60000ff"


    private val ballContext: Context

    /**
     * Must run in a constructor body: the nullable paint fields are set to null before any
     * constructor body runs, so paints assigned here stay non-null for the !! uses in onDraw and
     * setColor.
     */
    private fun initPaints() {
        setLayerType(View.LAYER_TYPE_HARDWARE, null)
        fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            color = Color.parseColor(defaultColor)
            isDither = true
        }

        ringPaint =
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = ContextCompat.getColor(ballContext, R.color.mitee_common_color)
                strokeWidth = UI.dpToPx(3f)
                style = Paint.Style.STROKE
                isDither = true
            }

        shadowPaint =
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                style = Paint.Style.STROKE
                strokeWidth = UI.dpToPx(1f)
                color = Color.parseColor("#1a000000")
                isDither = true
            }
    }

    /**
     * Adds anti-alias and bitmap filtering to every paint drawn on this canvas, and clears no
     * flags.
     */
    private val drawFilter = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

    private var fillPaint: Paint? = null
    private var ringPaint: Paint? = null
    private var shadowPaint: Paint? = null

    private var checked: Boolean = false

    constructor(context: Context) : super(context) {
        ballContext = context
        initPaints()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        ballContext = context
        initPaints()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        ballContext = context
        initPaints()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawFilter = drawFilter
        // Each radius is size / 2 minus an inset: UI.dpToPx(8) for the fill, UI.dpToPx(7.5f) for
        // the shadow stroke and UI.dpToPx(3) for the checked ring.
        canvas.drawCircle(size / 2, diameter / 2, size / 2 - UI.dpToPx(8), fillPaint!!)
        canvas.drawCircle(size / 2, diameter / 2, size / 2 - UI.dpToPx(7.5f), shadowPaint!!)
        if (checked) {
            canvas.drawCircle(size / 2, diameter / 2, size / 2 - UI.dpToPx(3), ringPaint!!)
        }
    }

    /**
     * Both measure specs are ignored, so parent constraints and layout params cannot resize the
     * view.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // 强制宽高一致
        setMeasuredDimension(size.toInt(), size.toInt())
    }

    open fun setCheck(isCheck: Boolean) {
        checked = isCheck
        invalidate()
    }

    /**
     * Only the fill changes; the ring and shadow keep the colors set in initPaints.
     */
    fun setColor(color: Int) {
        fillPaint!!.color = color
        invalidate()
    }

}
