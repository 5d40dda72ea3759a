/*
 * A horizontal seek bar that draws a rounded grey track, a blue fill up to the current progress
 * and a thumb bitmap at the fill's end, with progress kept in 0..1 and rounded to two decimals.
 * onSizeChanged builds the track path and PathMeasure, and both drawing and dragging scale
 * progress by that measured length, so size must be set before touch or draw. Drags move progress
 * by the finger's horizontal travel. The listener receives the value only when a gesture ends.
 * setProgress updates the value from code without notifying the listener.
 */
package com.selsarix.miitee.meeting.v2.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View

import com.selsarix.miitee.util.ToastHelper
import com.selsarix.miitee.util.UI
import com.tencent.trtc.screenshare.R

import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class VoiceSeekBar : View {
    private val LineWidth            = UI.dpToPx(1F)
    private val ThumbSize            = UI.dpToPx(24F)
    private val TrackColor           = Color.parseColor("#1a000000")
    private val ProgressColor        = Color.parseColor("#6680FF")

    private val ThumbColor           = Color.WHITE

    private val DefaultHeight        = 30F
    private val IconColor            = Color.WHITE

    /**
     * Fraction of the track length, 0..1, rounded to two decimals by decimalFormat.
     */
    private var progress             = 0F
    /**
     * Last value that triggered a redraw, so invalidate runs only when the rounded progress really
     * changes.
     */
    private var lastProgress         = 0F

    /**
     * X of the previous touch event, so each move adds only the distance since the last event.
     */
    private var downX                = 0F
    private var touchEnabled         = true
    var onSeekBarChangeListener : (Float)->Unit = {}

    /**
     * Locale.ROOT symbols keep '.' as the separator, so toFloat can parse the output. The ".00"
     * pattern gives strings like ".57", which toFloat also parses.
     */
    private val decimalFormat = DecimalFormat(".00", DecimalFormatSymbols(Locale.ROOT)).apply {
        roundingMode             = RoundingMode.HALF_UP
    }

    private var strokePaint          : Paint? = null
    private var thumbPaint           : Paint? = null
    private var iconPaint            : Paint? = null
    private var trackPath            : Path?  = null
    private var progressPath         : Path?  = null
    private var pathMeasure          : PathMeasure? = null
    private var thumbBitmap          : Bitmap? = null
    private var iconBitmap           : Bitmap? = null
    @JvmOverloads
    constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr : Int = 0) : super(context, attrs, defStyleAttr) {
        strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            strokeCap           = Paint.Cap.ROUND
            style               = Paint.Style.STROKE
            strokeWidth         = UI.dpToPx(24F)
        }

        thumbPaint              = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style               = Paint.Style.FILL
            color               = ThumbColor
        }

        iconPaint               = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            strokeWidth         = LineWidth
            style               = Paint.Style.FILL
            color               = IconColor
        }


        trackPath               = Path()
        progressPath            = Path()
        pathMeasure             = PathMeasure()
        thumbBitmap             = BitmapFactory.decodeResource(resources, R.drawable.icon_seek_bar)

        // Index 0 of these attributes picks the icon resource, with icon_voice_call as the
        // default. The typed array is recycled once reading is done.
        val obtainStyledAttributes  = context?.obtainStyledAttributes(attrs, R.styleable.DialogMeunItemLayout, defStyleAttr, 0)

        iconBitmap              = obtainStyledAttributes?.getResourceId(0, R.drawable.icon_voice_call)?.let {
            BitmapFactory.decodeResource(resources, it)
        }

        obtainStyledAttributes  ?.getResourceId(1, 0)?.let {
            BitmapFactory.decodeResource(resources, it)
        }

        iconBitmap?.height
        obtainStyledAttributes  ?.recycle()
    }

    private fun measureHeight(heightMeasureSpec : Int) : Int {
        val modeHeight    = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize    = MeasureSpec.getSize(heightMeasureSpec)
        // Any non-exact height falls back to 30dp, converted to pixels.
        return if(modeHeight != MeasureSpec.EXACTLY) UI.dpToPx(DefaultHeight).toInt() else heightSize
    }

    private fun measureWidth(widthMeasureSpec : Int) : Int {
        val modeWidth    = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize    = MeasureSpec.getSize(widthMeasureSpec)
        // For AT_MOST or UNSPECIFIED, the requested size is capped at 200 px. For example, AT_MOST
        // 480 measures 200.
        return if(modeWidth != MeasureSpec.EXACTLY) Math.min(widthSize, 200) else widthSize
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawTrack(canvas)
        drawStartBitmap(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec))
    }

    /**
     * The track is inset by half the thumb size at each end and runs along the vertical centre.
     * Its measured length is w minus ThumbSize, so a 300 px view with a 72 px thumb gives a length
     * of 228.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        trackPath!!.reset()
        trackPath!!.moveTo(ThumbSize/2F,h/2F)
        trackPath!!.lineTo(w-ThumbSize/2F,h/2F)
        pathMeasure!!.setPath(trackPath,false)
    }

    override fun onTouchEvent(event: MotionEvent) : Boolean {
        when (event.action) {
            // A tap on a disabled bar shows a toast. The handler then returns false, so the rest
            // of that gesture is not delivered here.
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                if(!touchEnabled) {
                    ToastHelper.getInstance().showToast(R.string.text_not_allow_operation)
                }
            }
            MotionEvent.ACTION_MOVE -> {
                if(touchEnabled) {
                    // Shift the progress by the horizontal drag distance, clamped to the track
                    var offsetWidth = pathMeasure?.length?.times(progress)?.plus(event.x - downX)
                    if (offsetWidth!! < 0) {
                        offsetWidth     = 0f
                    } else if(offsetWidth > pathMeasure!!.length) {
                        offsetWidth     = pathMeasure!!.length
                    }
                    progress            = offsetWidth/pathMeasure!!.length
                    progress            = decimalFormat.format(progress).toFloat()
                    if(lastProgress != progress) {
                        lastProgress    = progress
                        invalidate()
                    }
                    downX               = event.x
                }
            }
            // The listener fires once at the end of a gesture, not on every move.
            MotionEvent.ACTION_UP -> onSeekBarChangeListener.invoke(progress)
            MotionEvent.ACTION_CANCEL -> onSeekBarChangeListener.invoke(progress)
        }
        // Returning false while disabled declines the gesture.
        return touchEnabled
    }

    /**
     * The argument is inverted: true blocks dragging.
     */
    fun setDisableTouch(disable : Boolean) {
        this.touchEnabled = !disable
    }

    /**
     * Rounds the value the same way as dragging and redraws only when it changes. The change
     * listener is not called.
     */
    fun setProgress(progress : Float) {
        this.progress = decimalFormat.format(progress).toFloat()
        Log.e("ABC", "setProgress = ${this.progress}")
        if(lastProgress != this.progress) {
            lastProgress = this.progress
            invalidate()
        }
    }

    /**
     * At zero progress, the thumb is drawn at the track's left edge, 1dp from the top-left corner.
     */
    private fun drawStartBitmap(canvas: Canvas) {
        iconPaint?.style = Paint.Style.FILL
        iconPaint?.color = Color.WHITE
        if(progress <= 0)  {
            thumbBitmap?.let { canvas.drawBitmap(it, UI.dpToPx(1F), UI.dpToPx(1F), null) }
        }

    }

    /**
     * The full track is stroked 24dp wide, then the progress segment is stroked 22dp wide over it.
     * This leaves a 1dp rim of track colour around the fill. Round caps make both ends rounded.
     */
    private fun drawTrack(canvas: Canvas) {
        progressPath           ?.reset()
        strokePaint!!.color      = TrackColor
        strokePaint!!.strokeWidth= UI.dpToPx(24F)
        strokePaint!!.style      = Paint.Style.STROKE

        canvas.drawPath(trackPath!!, strokePaint!!)
        val segmentLength       = pathMeasure!!.length * progress
        // Copies the track from its start to length × progress into progressPath, which was
        // cleared above so segments do not build up between frames.
        pathMeasure!!.getSegment(0f, segmentLength, progressPath, true)
        canvas.save()
        strokePaint!!.color      = ProgressColor
        strokePaint!!.style      = Paint.Style.STROKE
        strokePaint!!.strokeWidth= UI.dpToPx(22F)

        canvas.drawPath(progressPath!!, strokePaint!!)
        canvas.restore()

        if(progress < 0) return
        thumbBitmap?.let {
            // The thumb's left edge follows the end of the fill, offset by 1dp, at a fixed 1dp
            // from the top.
            canvas.drawBitmap(it, segmentLength + UI.dpToPx(1F), UI.dpToPx(1F), null)
        }
    }
}
