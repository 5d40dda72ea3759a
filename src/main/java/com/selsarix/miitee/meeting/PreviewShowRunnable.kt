/*
 * Shows the sharer's document preview, hides the follow button and turns the container black.
 */
package com.selsarix.miitee.meeting

import android.graphics.Color
import android.view.View

class PreviewShowRunnable constructor(private val callback: InitPreviewCallback) : Runnable {

    override fun run() {
        // A null presenter throws here and is caught, so the remaining steps still run.
        try{
            callback.activity.docPreviewPresenter!!.getView()?.setVisibility(View.VISIBLE)
        }catch (e:java.lang.Exception){
            e.printStackTrace()
        }
        callback.activity.meetingControlView?.showFollowBtn(false)
        callback.activity.container.setBackgroundColor(Color.BLACK)
    }

}
