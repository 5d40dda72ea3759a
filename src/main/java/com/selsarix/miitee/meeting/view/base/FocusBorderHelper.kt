/*
 * Keeps one focus drawable and switches its colour and running state whenever the view's focus
 * changes. setup must run, directly or through focusable = true, before focus is followed. Until
 * then, colour changes reach the drawable, but the drawable is not on the view.
 */
package com.selsarix.miitee.meeting.view.base

import android.graphics.Color
import android.view.View
import com.selsarix.mitee.component.CCFocusDrawable

/**
 * Draws a border around a view while it has focus, as its foreground.
 */
class FocusBorderHelper(private val view: View) {
    private val drawable = CCFocusDrawable(view.context).setShowBorder(true)
    private var focusedColor = Color.WHITE
    private var normalColor = Color.TRANSPARENT

    var strokeWidth: Float = 0f
        set(value) {
            field = value
            drawable.setStrokeWidth(value)
        }

    var focusable: Boolean
        get() = view.isFocusable
        set(value) {
            view.isFocusable = value
            if (value) setup()
        }

    /**
     * Puts the border on the view and follows its focus.
     */
    fun setup() {
        view.foreground = drawable
        // setOnFocusChangeListener holds a single listener, so this replaces any other focus
        // listener on the view.
        view.setOnFocusChangeListener { v, hasFocus -> onFocusChange(v, hasFocus) }
        // Applies the current focus at once, since the listener only fires on a later change.
        onFocusChange(view, view.hasFocus())
    }

    fun setBorderEnabled(enabled: Boolean) {
        drawable.setShowBorder(enabled)
        view.foreground = if (enabled) drawable else null
    }

    fun setBorderWidth(width: Number) {
        strokeWidth = width.toFloat()
    }

    fun setBorderColors(focused: Int, normal: Int) {
        focusedColor = focused
        normalColor = normal
        onFocusChange(view, view.hasFocus())
    }

    fun setMargin(horizontal: Float, vertical: Float) {
        // The drawable takes a single gap, so the larger value wins: (4f, 8f) sets 8f.
        drawable.setStrokeGap(maxOf(horizontal, vertical))
    }

    fun onFocusChange(v: View, hasFocus: Boolean) {
        drawable.setFocused(hasFocus)
        drawable.setStrokeColor(if (hasFocus) focusedColor else normalColor)
        if (hasFocus) drawable.start() else drawable.stop()
        v.invalidate()
    }
}
