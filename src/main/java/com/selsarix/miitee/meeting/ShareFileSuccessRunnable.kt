/*
 * UI-thread step after a file-list share succeeds: it shows the control view, sets the file info
 * and ANCHOR state, toggles the speech button by category, and refreshes the preview.
 */
package com.selsarix.miitee.meeting

import android.view.View
import com.selsarix.miitee.data.cloud.FileCategory
import com.selsarix.miitee.meeting.view.MeetingControlView

class ShareFileSuccessRunnable(private val task : ShareFileRunnable) : Runnable {

    override fun run() {
        // Makes the control view visible again, undoing the GONE that a failed share sets.
        task.activity.meetingControlView?.setVisibility(View.VISIBLE)
        // The raw fileCategory is converted with FileCategory.getFileCategory, both here and for
        // the video check below.
        task.activity.meetingControlView?.setFileInfo(task.data.fileName, FileCategory.getFileCategory(task.data.fileCategory))
        task.activity.meetingControlView?.setState(MeetingControlView.State.ANCHOR)

        if (FileCategory.getFileCategory(task.data.fileCategory) === FileCategory.VIDEO) {
            task.activity.meetingControlView?.hideSpeechBtn(true)
        } else {
            task.activity.meetingControlView?.hideSpeechBtn(false)
        }

        task.activity.refreshPreview(task.data)
    }

}
