/*
 * Runs on the IO thread after deletion is confirmed. It asks MeetingRoomFileHelper to remove the
 * selected files' keys from the room. On success it posts a UI-thread update that drops those
 * items from the adapter, then posts RefreshEvent. On failure nothing is changed, and the
 * selection and checks stay as they were.
 */
package com.selsarix.miitee.order

import android.util.Log

import com.selsarix.miitee.R
import com.selsarix.miitee.cloud.ListUtil
import com.selsarix.miitee.event.RefreshEvent
import com.selsarix.mitee.http.utils.MiteeUIThread

import org.greenrobot.eventbus.EventBus

internal class RemoveFilesRunnable(private val listener: ConfirmDeleteListener) : Runnable {
    override fun run() {
        // The keys come from selectedList as last rebuilt by getSelectedItem, read here from the
        // IO thread.
        val isSuccess = MeetingRoomFileHelper.removeRoomFile(
            listener.dialog.roomId,
            listener.dialog.getRoomFileKeys()
        )
        Log.d(listener.dialog.TAG, "del order file ret = $isSuccess")
        Log.d(listener.dialog.TAG, "remove?.selectedList = ${listener.dialog.selectedList.size}")
        if (isSuccess) {
            MiteeUIThread.execute(object : Runnable {
                override fun run() {
                    // Clears edit mode and the checks before the items leave the adapter, while
                    // selectedList still references them.
                    listener.dialog.isEditMode = false
                    listener.dialog.reset()
                    try {
                        // Each selected object is removed from the adapter's data, then the empty
                        // view is set if nothing is left; any exception is printed and the update
                        // stops.
                        val iterator = listener.dialog.selectedList.listIterator()
                        while (iterator.hasNext()) {
                            val next = iterator.next()
                            listener.dialog.mFileAdapter?.data?.remove(next)
                        }
                        if (ListUtil.isEmpty(listener.dialog.mFileAdapter?.data)) {
                            listener.dialog.mFileAdapter?.setEmptyView(R.layout.layout_cloud_default_empty)
                        }
                        Log.d(
                            listener.dialog.TAG,
                            "fileAdapter?.data = ${listener.dialog.mFileAdapter?.data?.size}"
                        )
                        listener.dialog.mFileAdapter?.notifyDataSetChanged()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
            // Posted from this IO thread right after the UI update is scheduled, not after it has
            // run.
            EventBus.getDefault().post(RefreshEvent())
        }


    }
}
