package com.selsarix.miitee.doc.preview.v.impl.np.rv

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/**
 * The document's pages, pinch-zoomed as a whole by RvImgPreviewScale; a tap on a page while
 * zoomed goes back to the normal size.
 */
class MyScaleRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs) {

    private val scale = RvImgPreviewScale()

    init {
        addOnItemTouchListener(scale)
    }

    fun onItemClick() {
        if (scale.mScale > scale.SCALE_MIN) {
            scale.mScale = scale.SCALE_MIN
            scaleX = scale.SCALE_MIN
            scaleY = scale.SCALE_MIN
        }
    }
}
