/*
 * Draws a list of strings as one row of fixed-width cells, one string per cell, and does no
 * editing of its own. setText stores the list and redraws it. getText joins the list back into a
 * single string. setSingleTextSize sets the cell width that onDraw uses to place each string. The
 * paint's colour and size are fixed in init, where the height used as the drawing baseline is also
 * computed once.
 */
package com.selsarix.miitee.meeting.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import com.selsarix.miitee.R
import com.selsarix.miitee.cloud.ListUtil
import com.selsarix.miitee.util.UI

class JoinEditTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var singleW = 0f
    private var singleH = 0f
    private var text: String? = null
    private var textList: List<String>? = null
    private val sb = StringBuilder()
    private var textHeight = 0f
    /**
     * Only stores the sizes; nothing is redrawn here.
     */
    fun setSingleTextSize(w: Float, h: Float) {
        singleW = w
        singleH = h
    }

    fun setText(textList: List<String>?) {
        this.textList = textList
        invalidate()
    }
    /**
     * Reuses sb, clearing it first; a null or empty list gives "", and ["1","2","3"] gives "123".
     */
    fun getText():String{
        sb.delete(0,sb.length)
        if(!ListUtil.isEmpty(textList)){
            textList?.forEach {
                sb.append(it)
            }
        }
        return sb.toString()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (textList != null) {
            var i = 0
            val size = textList!!.size
            while (i < size) {
                // Cell i starts at x = i * singleW, so with singleW 40 the third string starts at
                // 80; every string shares the baseline y = textHeight.
                canvas.drawText(textList!![i], i * singleW, textHeight, paint)
                i++
            }
        }
    }

    init {
        paint.isDither = true
        paint.color = context.resources.getColor(R.color.black_90)
        paint.textSize = UI.getSp(32f)
        // ascent is negative, so descent minus ascent is the full line height, rounded up below.
        val fontMetrics = paint.fontMetrics
        // 求出文字的高度
        textHeight = Math.ceil((fontMetrics.descent - fontMetrics.ascent).toDouble()).toFloat()
    }
}
