/*
 * A frame holds a centred label and a hidden spinner. startLoading hides the label and spins the
 * spinner endlessly, stopLoading reverses it, and the loading flag records which state is shown.
 */
package com.selsarix.mitee.tv.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * A focusable button that shows a spinner in place of its text while its work runs.
 */
class TVLoadingButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val textView = TextView(context)
    private val progress = ProgressBar(context).apply { visibility = GONE }
    private var loading = false

    init {
        isFocusable = true
        isClickable = true
        // Reads textColor and text from the layout; indices 0 and 1 follow their order in this
        // array, and recycle must come after the reads.
        context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.textColor, android.R.attr.text)).apply {
            getColorStateList(0)?.let { textView.setTextColor(it) }
            textView.text = getText(1)
            recycle()
        }
        // Lets the label take the frame's focused and pressed states, so its colour list follows
        // focus on the button.
        textView.isDuplicateParentStateEnabled = true
        addView(textView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER))
        addView(progress, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, android.view.Gravity.CENTER))
    }

    fun isLoading() = loading

    fun startLoading() {
        loading = true
        // INVISIBLE rather than GONE, so the label keeps its size and the button does not shrink.
        textView.visibility = INVISIBLE
        progress.visibility = VISIBLE
        progress.startAnimation(RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
            duration = 1000
            repeatCount = Animation.INFINITE
            interpolator = LinearInterpolator()
        })
    }

    fun stopLoading() {
        loading = false
        progress.clearAnimation()
        progress.visibility = GONE
        textView.visibility = VISIBLE
    }

    fun setOnLoadingClickListener(listener: (View) -> Unit) {
        // Every click reaches the listener, loading or not.
        setOnClickListener { listener(it) }
    }
}
