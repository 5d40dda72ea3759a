/*
 * A text view that gets focus-border behaviour and button styling on creation. Each of the four
 * constructors creates a FocusBorderHelper bound to this view and then calls setupFocus.
 */
package com.selsarix.miitee.meeting.view.base

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

import com.selsarix.mitee.component.ButtonStyler

class FocusableBorderTextView : AppCompatTextView {
    var helper : FocusBorderHelper ?= null
    constructor(context: Context) : super(context) {
        helper = FocusBorderHelper(this)
        setupFocus()
    }

    /**
     * The helper's setup runs before ButtonStyler.applyStyle, so styling is applied after focus
     * handling is attached.
     */
    private fun setupFocus() {
        helper?.setup()
        ButtonStyler.applyStyle(this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        helper = FocusBorderHelper(this)
        setupFocus()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        helper = FocusBorderHelper(this)
        setupFocus()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr) {
        helper = FocusBorderHelper(this)
        setupFocus()
    }

}
