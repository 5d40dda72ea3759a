/*
 * A view that draws a list of strings in one row, each at a fixed horizontal step, all on one
 * shared baseline. The paint's color, size and line height are set once at construction. setText
 * stores the list and requests a redraw, and getText joins the entries back into one string.
 * setSingleTextSize must run first; otherwise the step stays 0 and every entry is drawn at x = 0.
 */
package com.selsarix.miitee.meeting

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import com.selsarix.miitee.R
import com.selsarix.miitee.cloud.ListUtil
import com.selsarix.miitee.util.UI

class JoinTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val sb = StringBuilder()
    private var singleH: Float = 0.toFloat()
    private var singleW: Float = 0.toFloat()
    private var textList: List<String>? = null
    private var text: String? = null
    private var textHeight: Float = 0.toFloat()

    init {
        paint.isDither = true
        paint.color = context.resources.getColor(R.color.black_90)
        paint.textSize = UI.getSp(32f)
        val fontMetrics = paint.fontMetrics
        val ascent = fontMetrics.ascent
        val descent = fontMetrics.descent
        // The line height is the ceiling of descent minus ascent, and onDraw uses it as the
        // baseline y. For example, an ascent of -30.2 and a descent of 7.9 give 38.1, which rounds
        // up to 39.
        textHeight = Math.ceil((descent - ascent).toDouble()).toFloat()
    }

    fun setSingleTextSize(singleW: Float, singleH: Float) {
        this.singleW = singleW
        this.singleH = singleH
    }

    fun setText(list: List<String>?) {
        textList = list
        invalidate()
    }

    fun getText() : String{
        // One builder is cleared and reused on each call. A null or empty list returns an empty
        // string.
        sb.delete(0, sb.length)
        if (!ListUtil.isEmpty(textList)) {
            textList?.let {
                for (c in it) {
                    sb.append(c)
                }
            }
        }
        return sb.toString()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        textList?.let {
            val size = it.size
            for (i in 0 until size) {
                // Entry i starts at x = singleW * i. With singleW at 60, the third entry starts at
                // 120.
                canvas.drawText(it.get(i) , singleW * i, textHeight, paint)
            }
        }
    }
}
