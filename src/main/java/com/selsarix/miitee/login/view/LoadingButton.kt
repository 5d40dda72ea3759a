/*
 * Button-like FrameLayout that centers a small spinner and a TextView. It switches between an idle
 * state and a loading state that ignores clicks. The idle text is read once from android:text, so
 * complete always restores that text.
 */
package com.selsarix.miitee.login.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.selsarix.miitee.R
import com.selsarix.miitee.util.UI

/**
 * 带加载状态的按钮：start()显示加载圈和loadingText，complete()恢复。
 * 文字取自android:text；背景用自己的（可用/不可用两种），setUseXmlBg(true)后用布局里给的背景
 */
class LoadingButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    val textView: TextView?
    private val progressBar: ProgressBar
    private val text: CharSequence?
    private val xmlBg: Drawable? = background
    /**
     * A null value keeps the idle text on screen while loading.
     */
    var loadingText: String? = null

    init {
        val ta = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text))
        text = ta.getText(0)
        ta.recycle()
        progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleSmall)
        progressBar.visibility = View.GONE
        textView = TextView(context)
        textView.text = text
        textView.setTextColor(ContextCompat.getColor(context, R.color.white))
        textView.textSize = 16f
        val content = LinearLayout(context)
        content.orientation = LinearLayout.HORIZONTAL
        content.gravity = Gravity.CENTER_VERTICAL
        // A 20 dp spinner with a 6 dp gap before the text; it stays GONE until start.
        content.addView(progressBar, LinearLayout.LayoutParams(UI.dp(20), UI.dp(20)).apply { marginEnd = UI.dp(6) })
        content.addView(textView)
        addView(content, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        setBackgroundResource(R.drawable.loading_button_bg)
    }

    fun setUseXmlBg(useXmlBg: Boolean) {
        if (useXmlBg) {
            background = xmlBg
        } else {
            setBackgroundResource(R.drawable.loading_button_bg)
        }
    }

    fun start() {
        // Taps don't fire the click listener until complete sets clickable back.
        isClickable = false
        progressBar.visibility = View.VISIBLE
        if (loadingText != null) {
            textView?.text = loadingText
        }
    }

    fun complete() {
        isClickable = true
        progressBar.visibility = View.GONE
        // Any text set on textView in between is replaced by the android:text value.
        textView?.text = text
    }
}
