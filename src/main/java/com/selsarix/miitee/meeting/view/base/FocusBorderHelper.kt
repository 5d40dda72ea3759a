package com.selsarix.miitee.meeting.view.base

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.view.View

import com.selsarix.miitee.util.UI

/**
 * Draws a rounded border over a view (as its foreground) while the view has focus, so remote
 * control navigation on a large screen shows where it is. setup() or focusable = true makes the
 * view focusable and lets this helper follow its focus; callers with their own focus listener call
 * onFocusChange themselves.
 */
class FocusBorderHelper(private val view: View) : View.OnFocusChangeListener {

    var strokeWidth: Float = UI.dpFloat(2f)
    private var borderEnabled = true
    private var focusedColor = Color.parseColor("#2F6BFF")
    private var normalColor = Color.TRANSPARENT
    private var marginX = 0f
    private var marginY = 0f

    var focusable: Boolean
        get() = view.isFocusable
        set(value) {
            view.isFocusable = value
            view.onFocusChangeListener = if (value) this else null
            onFocusChange(view, value && view.hasFocus())
        }

    fun setup() {
        focusable = true
    }

    fun setBorderEnabled(enabled: Boolean) {
        borderEnabled = enabled
    }

    fun setBorderWidth(width: Float) {
        strokeWidth = width
    }

    fun setBorderColors(focused: Int, normal: Int) {
        focusedColor = focused
        normalColor = normal
    }

    /**
     * How far the border stands inside the view's edges.
     */
    fun setMargin(x: Float, y: Float) {
        marginX = x
        marginY = y
    }

    override fun onFocusChange(v: View, hasFocus: Boolean) {
        val color = if (hasFocus) focusedColor else normalColor
        if (!borderEnabled || color == Color.TRANSPARENT) {
            v.foreground = null
            return
        }
        val border = GradientDrawable()
        border.setStroke(strokeWidth.toInt(), color)
        border.cornerRadius = strokeWidth * 4
        v.foreground = InsetDrawable(border, marginX.toInt(), marginY.toInt(), marginX.toInt(), marginY.toInt())
    }
}
