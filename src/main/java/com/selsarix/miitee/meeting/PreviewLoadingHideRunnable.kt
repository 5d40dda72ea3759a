/*
 * Hides the loading view and empty placeholder and stops the loading animation after every
 * successful preview load.
 */
package com.selsarix.miitee.meeting

import android.view.View

class PreviewLoadingHideRunnable constructor(private val callback: InitPreviewCallback) : Runnable {

    override fun run() {
        callback.activity.loadingView?.visibility = View.GONE
        callback.activity.loadingDrawable?.stop()
        callback.activity.emptyPreview.visibility = View.GONE
    }

}
