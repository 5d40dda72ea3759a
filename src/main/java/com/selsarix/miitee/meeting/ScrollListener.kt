/*
 * Turns scroll gestures from a WrapperFrameLayout into one-page moves of the document preview,
 * clamped to the valid page range and posted to the preview view's queue.
 */
package com.selsarix.miitee.meeting

import android.util.Log

import com.selsarix.miitee.meeting.view.WrapperFrameLayout

class ScrollListener(private val activity: MeetingMainActivity): WrapperFrameLayout.OnScrollerListener {
    override fun scrollDirection(direction: Int) {
        // Values above 1 are ignored.
        if (direction > 1) return
        var currP: Int? = activity.docPreviewPresenter?.getCurPage()
        val total = activity.docPreviewPresenter?.getTotalPage() ?: 0
        // direction == 0, up
        // direction == 1, down
        Log.d(activity.TAG,(if (direction == 0) "向上翻" else "向下翻") +" ,page = " + currP)
        currP?.let {
            // Direction 1 steps back a page; every other accepted value steps forward.
            currP = if (direction == 1) {
                    it -1
                } else {
                    it + 1
                }
            // Clamps to 0..total-1: with 10 pages, page 0 going down gives -1 → 0 and page 9 going
            // up gives 10 → 9.
            val real = if (currP!! < 0) {
                        0
                    } else if (currP!! > total -1) {
                        total -1
                    } else {
                        currP!!
                    }
            activity.docPreviewPresenter?.getView()?.post{
                activity.docPreviewPresenter?.scrollToPage(real, true)
            }
        }
    }
}
