/*
 * Handles a failed file share on the UI thread: it hides the loading indicator, the document
 * preview and the control bar, and shows the empty preview instead.
 */
package com.selsarix.miitee.meeting

import android.view.View

class ShareFileFailureRunnable(private val task : ShareFileRunnable) : Runnable {

    override fun run() {
        task.activity.loadingView?.setVisibility(View.GONE)
        task.activity.loadingDrawable?.stop()

        // Any exception here, including one from a null presenter hit by !!, is caught, so the
        // views below are still updated.
        try {
            task.activity.docPreviewPresenter!!.getView()?.visibility = View.GONE
        } catch (e: Exception) {
            e.printStackTrace()
        }

        task.activity.meetingControlView?.setVisibility(View.GONE)
        task.activity.emptyPreview!!.setVisibility(View.VISIBLE)
        task.activity.emptyPreview!!.updateUI(false)
    }

}
