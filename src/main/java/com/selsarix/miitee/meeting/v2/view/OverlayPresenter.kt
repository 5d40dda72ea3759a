/*
 * Shows the overlay whenever a view is put on it and hides it once its last child is removed.
 */
package com.selsarix.miitee.meeting.v2.view

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.selsarix.miitee.meeting.v2.BaseMeetingControlPresenter

/**
 * The layer over the content of the pad's meeting: views put on it show over whatever is shared,
 * until removed.
 */
class OverlayPresenter(context: AppCompatActivity, private val overlay: ViewGroup) :
    BaseMeetingControlPresenter(context) {

    fun show(view: View) {
        // A view already in any parent is not added again, so show() on a view held elsewhere only
        // makes the overlay visible.
        if (view.parent == null) overlay.addView(view)
        overlay.visibility = View.VISIBLE
    }

    fun remove(view: View) {
        overlay.removeView(view)
        if (overlay.childCount == 0) overlay.visibility = View.GONE
    }

    override fun onRelease() {
        // Clears all children but leaves the overlay's visibility as it was.
        overlay.removeAllViews()
    }
}
