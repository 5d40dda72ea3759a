package com.selsarix.miitee.doc.compnent

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.bumptech.glide.Glide
import kotlin.math.abs

/**
 * A zoomable picture that, once openPullToFinish is called, can be pulled down while not zoomed:
 * a pull past a quarter of its height finishes, a shorter one springs back.
 */
class PhotoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    com.selsarix.miitee.doc.preview.v.impl.np.newscale.PhotoView(context, attrs) {

    private var pullToFinish = false
    private var pulling = false
    private var downY = 0f
    private var pullListener: OnPullProgressListener? = null

    fun openPullToFinish() {
        pullToFinish = true
    }

    fun setOnPullProgressListener(listener: OnPullProgressListener?) {
        pullListener = listener
    }

    fun loadImage(url: String) {
        Glide.with(this).load(url).into(this)
    }

    fun reset() {
        translationY = 0f
        setDisplayMatrix(android.graphics.Matrix())
    }

    fun recycle() {
        Glide.with(this).clear(this)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!pullToFinish || getScale() > 1f || event.pointerCount > 1) {
            return super.onTouchEvent(event)
        }
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> downY = event.rawY
            MotionEvent.ACTION_MOVE -> {
                val dy = event.rawY - downY
                if (!pulling && dy > 0 && abs(dy) > 20) {
                    pulling = true
                    pullListener?.startPull()
                }
                if (pulling) {
                    translationY = dy.coerceAtLeast(0f)
                    pullListener?.onProgress((translationY / height).coerceIn(0f, 1f))
                    return true
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (pulling) {
                pulling = false
                val finish = translationY > height / 4f
                if (!finish) animate().translationY(0f).start()
                pullListener?.stopPull(finish)
                return true
            }
        }
        return super.onTouchEvent(event)
    }
}
