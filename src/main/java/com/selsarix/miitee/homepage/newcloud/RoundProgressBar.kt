/*
 * Draws a circular progress ring: a full background circle, plus an arc that starts at 12 o'clock
 * and sweeps progress/100 of 360 degrees, optionally with a bitmap drawn at the top-left. Colors,
 * stroke width, radius and the initial progress are read once from XML attributes in init.
 * onMeasure sizes the view to the diameter plus padding unless the parent fixes the size exactly.
 * onSizeChanged places the arc rectangle, and setting progress triggers a redraw.
 */
package com.selsarix.miitee.homepage.newcloud

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.selsarix.miitee.util.UI
import com.tencent.trtc.screenshare.R
import kotlin.math.min

class RoundProgressBar(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val arcRect = RectF()

    private val radius: Int
    private val progressColor: Int
    private val bgColor: Int
    private val strokeWidth: Float
    private val maxProgress = 100
    private var mProgress: Int = 0
    var progress: Int
        get() = mProgress
        set(value) {
            mProgress = value
            // No clamping is applied. Values above 100 sweep 360 degrees or more, which draws a
            // full ring.
            invalidate()
        }
    var showArrowBitmap = true
    private var arrowBitmap: Bitmap? = null

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar)
        // Attributes are read by raw index, so indices 0–4 must match the attribute order declared
        // in R.styleable.RoundProgressBar. The radius is used directly as a pixel value.
        radius = array.getInt(4, UI.dp(9))
        progressColor = array.getColor(2, ContextCompat.getColor(context, R.color.mitee_common_color))
        bgColor = array.getColor(1, Color.parseColor("#DFE6FF"))
        strokeWidth = array.getDimension(3, UI.dpF(1.5f))
        mProgress = array.getInt(0, 0)
        array.recycle()

        initPaints()
    }

    private fun initPaints() {
        bgPaint.apply {
            color = bgColor
            style = Paint.Style.STROKE
            strokeWidth = this@RoundProgressBar.strokeWidth
        }
        progressPaint.apply {
            color = progressColor
            isAntiAlias = true
            style = Paint.Style.STROKE
            strokeWidth = this@RoundProgressBar.strokeWidth
        }
        // Decoded once at construction and held for the life of the view.
        arrowBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.cd_progress_center)
    }

    private fun updateArcRect() {
        val w = width
        val h = height
        // The rectangle is filled only while it is still empty, so only the first size change
        // positions it. Later size changes keep that first rectangle.
        if (arcRect.isEmpty) {
            // Example: radius 27 in an 80×60 view gives r=54, top=3, left=13, and the rectangle
            // (13, 3, 67, 57), centered in the view.
            val r: Int = (radius) * 2
            val top: Int = (h - r) / 2
            val left: Int = (w - r) / 2
            arcRect[left.toFloat(), top.toFloat(), (left + r).toFloat()] = (top + r).toFloat()
        }
    }

    private fun getContentHeight(): Int {
        return radius*2
    }

    private fun getContentWidth(): Int {
        return radius*2
    }

    override fun onDraw(canvas: Canvas) {
        val w = width
        val h = height
        if(showArrowBitmap && arrowBitmap != null){
            canvas.save()
            arrowBitmap?.let {
                // Drawn unscaled at the origin and before the ring, so the ring paints over it.
                canvas.drawBitmap(it,0f,0f,null)
            }
            canvas.restore()
        }
        // Example: progress 25 gives 25/100 × 360 = 90 degrees. Float division keeps fractional
        // angles, such as 3.6 degrees for progress 1.
        var p = progress.toFloat()/maxProgress * 360
        // The circle is recentered on the current size on every draw, while the arc uses arcRect.
        // Both coincide only while the size matches the one arcRect was computed for.
        canvas.drawCircle((w / 2).toFloat(), (h / 2).toFloat(), radius.toFloat(), bgPaint)
        canvas.drawArc(arcRect, -90f, p, false, progressPaint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        var specWidth = MeasureSpec.getSize(widthMeasureSpec) // 父 View 设定的宽度
        var specHeight = MeasureSpec.getSize(heightMeasureSpec) // 父 View 设定的高度
        val specModeWidth = MeasureSpec.getMode(widthMeasureSpec) // 父 View 设定宽度的测量模式
        val specModeHeight = MeasureSpec.getMode(heightMeasureSpec) // 父 View 设定高度的测量模式
        when (specModeWidth) {
            MeasureSpec.EXACTLY -> specWidth = specWidth
            // Example: radius 27 with 4 px padding on each side wants 62. A parent limit of 50
            // caps the width at 50.
            MeasureSpec.AT_MOST -> specWidth = min(getContentWidth() + paddingLeft + paddingRight,specWidth)
            MeasureSpec.UNSPECIFIED -> specWidth = getContentWidth() + paddingLeft + paddingRight
        }
        when (specModeHeight) {
            MeasureSpec.EXACTLY ->  // View的高度固定，为 specHeight
                specHeight = specHeight
            MeasureSpec.AT_MOST -> specHeight = min(getContentHeight() + paddingTop + paddingBottom ,specHeight)
            MeasureSpec.UNSPECIFIED -> specHeight = getContentHeight() + paddingTop + paddingBottom
        }
        setMeasuredDimension(specWidth, specHeight) // 设置 View 的大小最终为此方法中所设定
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Runs after layout assigns the real width and height, which updateArcRect needs to center
        // the arc.
        updateArcRect()
    }
}
