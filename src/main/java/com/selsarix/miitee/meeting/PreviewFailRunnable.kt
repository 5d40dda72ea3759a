/*
 * Puts the screen into its failed-preview state: shows the empty placeholder, hides the preview
 * and control bar, and sets the meeting background.
 */
package com.selsarix.miitee.meeting

import android.view.View

import com.selsarix.miitee.R

class PreviewFailRunnable constructor(private val callback: InitPreviewCallback) : Runnable {
    override fun run() {
        with(callback.activity) {
            emptyPreview.visibility = View.VISIBLE
            docPreviewPresenter?.getView()?.setVisibility(View.GONE)
            container.setBackgroundColor(resources.getColor(R.color.meeting_bg_v2))
            meetingControlView?.visibility = View.GONE
        }

    }

}
