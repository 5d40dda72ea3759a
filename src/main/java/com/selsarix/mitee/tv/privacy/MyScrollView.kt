/*
 * Passes each scroll change, after ScrollView's own handling, to callback as the new and old x and
 * y. Without a callback, nothing is told.
 */
package com.selsarix.mitee.tv.privacy

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

/**
 * A ScrollView that tells its scroll changes, so the privacy page can move its own scroll bar.
 */
class MyScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ScrollView(context, attrs) {
    var callback: ((x: Int, y: Int, oldx: Int, oldy: Int) -> Unit)? = null

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        callback?.invoke(l, t, oldl, oldt)
    }
}
