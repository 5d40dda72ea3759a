/*
 * Adds pinch-zoom to a RecyclerView as an item touch listener. Gestures with two or more pointers
 * are intercepted, and their events go to a ScaleGestureDetector that calls back into this object.
 * When a gesture begins, the pivot moves to the gesture's focus. Each scale step multiplies the
 * stored scale, clamps it to 1–3 and applies it to the whole RecyclerView's scaleX and scaleY.
 */
package com.selsarix.miitee.doc.preview.v.impl.np.rv

import android.util.Log
import android.view.MotionEvent
import android.view.ScaleGestureDetector

import androidx.recyclerview.widget.RecyclerView

class RvImgPreviewScale : RecyclerView.OnItemTouchListener, ScaleGestureDetector.OnScaleGestureListener {

    val TAG = "MiteeDoc"

    var rv: RecyclerView ?= null
    var scaleDetector: ScaleGestureDetector? = null
    var scaleRecord = 0f
    var scaleBase = 1f
    var scaleLevel = 1f
    var average = 1f
    val SCALE_MIN = 1f
    val SCALE_MAX = 3f
    /**
     * The zoom kept between gestures; it starts at SCALE_MIN.
     */
    var mScale: Float = SCALE_MIN


    /**
     * A new detector and the RecyclerView are stored on every intercept call. Returning true for
     * multi-touch sends the rest of that gesture to onTouchEvent, while single-finger scrolls stay
     * with the RecyclerView.
     */
    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        this.rv = rv
        this.scaleDetector = ScaleGestureDetector(rv.context, this)
        return e.pointerCount >= 2
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
        scaleDetector?.onTouchEvent(e)
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
    }

    /**
     * Examples: mScale 2.5 with factor 1.4 wants 3.5 and is clamped to 3; mScale 1.2 with factor
     * 0.8 wants 0.96 and is clamped to 1.
     */
    override fun onScale(detector: ScaleGestureDetector): Boolean {
        val scaleFactor: Float = detector!!.scaleFactor
        val wantScale = mScale * scaleFactor
        Log.d(TAG, "wantScale : $wantScale, curScale="+mScale+", scaleFactor="+scaleFactor)

        if (wantScale >= SCALE_MAX) {
            mScale = SCALE_MAX
        } else if (wantScale < SCALE_MIN) {
            mScale = SCALE_MIN
        } else {
            mScale = wantScale
        }
        Log.d(TAG, "actual scale : $mScale")

        // The RecyclerView itself is scaled, not its rows, around the pivot set in onScaleBegin.
        rv?.scaleX = mScale
        rv?.scaleY = mScale
        rv?.invalidate()
        return true
    }

    override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
        // Setting the pivot to the focus point makes the zoom grow from between the user's
        // fingers.
        rv?.pivotX = detector!!.focusX
        rv?.pivotY = detector!!.focusY
        average = detector!!.currentSpan
        scaleBase = detector!!.currentSpan
        return true
    }

    override fun onScaleEnd(detector: ScaleGestureDetector) {
        scaleRecord = scaleLevel
    }
}
