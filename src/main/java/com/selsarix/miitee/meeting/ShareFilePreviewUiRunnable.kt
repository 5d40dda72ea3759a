/*
 * UI-thread step after a preview share succeeds: it labels the control view with the file and sets
 * its ANCHOR state, hides the speech button for video, and refreshes the preview.
 */
package com.selsarix.miitee.meeting

import com.selsarix.miitee.data.cloud.FileCategory
import com.selsarix.miitee.meeting.view.MeetingControlView

class ShareFilePreviewUiRunnable(private val task : ShareFilePreviewRunnable) : Runnable {

    override fun run() {
        task.activity.meetingControlView?.setFileInfo(task.data?.fileName, task.data?.fileCategory)
        task.activity.meetingControlView?.setState(MeetingControlView.State.ANCHOR)

        // A null data or category counts as non-video here, so the speech button is shown.
        if (task.data?.fileCategory === FileCategory.VIDEO) {
            task.activity.meetingControlView?.hideSpeechBtn(true)
        } else {
            task.activity.meetingControlView?.hideSpeechBtn(false)
        }

        task.activity.refreshPreview(task.data)
    }

}
