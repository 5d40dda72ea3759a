/*
 * Blocks on the room's deletion, then hands the result to the UI thread, because finishing the
 * activity and showing a toast must happen there.
 */
package com.selsarix.miitee.order

import com.selsarix.miitee.R
import com.selsarix.miitee.util.ToastUtils
import com.selsarix.mitee.http.utils.MiteeUIThread

/**
 * Runs on the IO thread: destroys the booked room, then closes the screen, or says it failed.
 */
class DeleteThisMeetingTask(private val activity: OrderDetailActivity) : Runnable {
    override fun run() {
        val success = MeetingRoomFileHelper.destroyRoom(activity.roomId)
        MiteeUIThread.execute {
            if (success) {
                activity.finish()
            } else {
                ToastUtils.getInstance().showGlobalShort(R.string.miitee_delete_meeting_fail)
            }
        }
    }
}
