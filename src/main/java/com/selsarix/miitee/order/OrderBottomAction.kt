/*
 * The blocking batch share runs on the IO thread, and the dialog and list work then moves back to
 * the UI thread, which owns the views.
 */
package com.selsarix.miitee.order

import com.selsarix.miitee.data.cloud.FileData
import com.selsarix.mitee.http.utils.MiteeIOThread
import com.selsarix.mitee.http.utils.MiteeUIThread

/**
 * The cloud picker's "add to meeting": shares the chosen files into the booked room, then closes
 * the picker and reloads the room's files.
 */
class OrderBottomAction(private val activity: OrderDetailActivity) : (List<FileData>) -> Unit {
    override fun invoke(data: List<FileData>) {
        MiteeIOThread.execute {
            MeetingRoomFileHelper.batchShareFileToRoom(data, activity.roomId)
            // Runs once the share call returns, whatever it returned, so the picker closes and the
            // list reloads even if some files were not shared.
            MiteeUIThread.execute {
                activity.dismiss()
                activity.refreshFileList(OnRefreshEventAction)
            }
        }
    }
}
