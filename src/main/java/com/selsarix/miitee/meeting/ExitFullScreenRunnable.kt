/*
 * Scrolls the document preview back to the stored page, then resets that page's scale; does
 * nothing without a presenter.
 */
package com.selsarix.miitee.meeting

class ExitFullScreenRunnable constructor( private val page: Int, private val activity: MeetingMainActivity) : Runnable {

    override fun run() {
        activity.docPreviewPresenter?.scrollToPage(page, true)
        activity.docPreviewPresenter?.resetScaleState(page)
    }

}
