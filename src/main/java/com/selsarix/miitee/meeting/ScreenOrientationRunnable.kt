/*
 * Scrolls the activity's document preview to the stored page, and does nothing without a
 * presenter.
 */
package com.selsarix.miitee.meeting

class ScreenOrientationRunnable constructor( private val page: Int, private val activity: MeetingMainActivity) : Runnable {

    override fun run() {
        activity.docPreviewPresenter?.scrollToPage(page, true)
    }

}
