/*
 * Custom view that draws a bitmap centred horizontally at imgOffsetY from the top, with an
 * optional line of text centred beneath it. The text baseline is imgOffsetY + textOffsetY + the
 * bitmap height. For example, with offsets of 32px and 48px and a bitmap 100px high, the baseline
 * sits at 180px. Each setter calls invalidate to trigger a redraw.
 */
package com.selsarix.miitee.dialog

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import com.selsarix.miitee.util.UI

class DescImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var bitmap: Bitmap? = null
    private var text: String? = null
    private var imgOffsetY = UI.dpToPx(16f)
    private var textOffsetY = UI.dpToPx(24f)

    private var drawEnabled = true

    /**
     * hide and show do not call invalidate, so the change appears only on the next redraw.
     */
    fun hide() {
        drawEnabled = false
    }

    fun show() {
        drawEnabled = true
    }

    /**
     * Set in onSizeChanged. Only its centre x is used, as the anchor for both the bitmap and the
     * text.
     */
    private var bounds = RectF()

    private val paint by lazy {
        TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = UI.spToPx(13f)
            color = Color.parseColor("#80000000")
            style = Paint.Style.FILL
            // Centre alignment makes the x passed to drawText the middle of the text rather than
            // its left edge.
            textAlign = Paint.Align.CENTER
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (!drawEnabled) return
        // Nothing is drawn until setSrc has supplied a bitmap, even if text is already set.
        if (bitmap == null) return

        canvas.drawBitmap(
            bitmap!!,
            bounds.centerX() - bitmap!!.width / 2,
            imgOffsetY,
            null
        )
        text?.apply {
            canvas.drawText(
                this,
                bounds.centerX(),
                imgOffsetY + textOffsetY + bitmap!!.height,
                paint
            )
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        bounds.set(0f, 0f, w.toFloat(), h.toFloat())
    }

    fun setSrc(id: Int) {
        // Decodes a fresh bitmap on every call, replacing the previous one.
        bitmap = BitmapFactory.decodeResource(resources, id)
        invalidate()
    }

    fun setText(str: String) {
        text = str
        invalidate()
    }

    fun setImgOffsetY(y: Float) {
        imgOffsetY = y
        invalidate()
    }

    fun setTextOffsetY(y: Float) {
        textOffsetY = y
        invalidate()
    }
}
