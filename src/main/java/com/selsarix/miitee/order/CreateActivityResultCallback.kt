/*
 * Turns the helper's start and end notices into showing and dismissing the activity's loading
 * dialog. Both are launched on the main dispatcher, so the helper may call them from any thread.
 */
package com.selsarix.miitee.order

import com.selsarix.miitee.R
import com.selsarix.mitee.create.CreateActivityCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Shows the loading dialog while the booked meeting is being started; the helper reports failures
 * itself.
 */
class CreateActivityResultCallback(private val activity: OrderDetailActivity) : CreateActivityCallback {
    override fun onJoinActivityStart() {
        GlobalScope.launch(Dispatchers.Main) {
            activity.showLoading(activity.getString(R.string.miitee_join_activitying))
        }
    }

    /**
     * Dismisses the dialog whatever the outcome; success is not read here.
     */
    override fun onJoinActivityEnd(success: Boolean) {
        GlobalScope.launch(Dispatchers.Main) {
            activity.dismissLoading()
        }
    }
}
