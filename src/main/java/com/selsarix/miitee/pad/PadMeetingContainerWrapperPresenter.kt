/*
 * Extends the meeting container presenter so that it remembers the last preview the room opened
 * while this pad was not sharing. setSharing turns that recording on and off, and every open still
 * reaches the base class unchanged.
 */
package com.selsarix.miitee.pad

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.selsarix.miitee.meeting.v2.view.MeetingContainerWrapperPresenter
import com.selsarix.mitee.cos.data.FilePreviewData

/**
 * The pad's content: what the bound screen shares, kept so that the pad can go back to it after
 * opening something of its own, and whether the pad is sharing now.
 */
class PadMeetingContainerWrapperPresenter(context: AppCompatActivity, view: View) :
    MeetingContainerWrapperPresenter(context, view) {
    /**
     * Set only through openFilePreview, and stays null until a non-null preview arrives while the
     * pad is not sharing.
     */
    var shareFilePreviewData: FilePreviewData? = null
        private set
    var previewShown = false
        private set
    var previewShared = false
        private set
    var previewFrom: String? = null
        private set
    /**
     * Set from outside through setSharing; while it is true, openFilePreview leaves the four
     * remembered values untouched.
     */
    private var sharing = false

    fun setSharing(sharing: Boolean) {
        this.sharing = sharing
    }

    fun isSharing(): Boolean = sharing

    override fun openFilePreview(previewData: FilePreviewData?, isSelf: Boolean, isInit: Boolean, traceparent: String?) {
        // what the room shares, not what the pad opens while it shares
        if (!sharing && previewData != null) {
            shareFilePreviewData = previewData
            previewShown = isSelf
            previewShared = isInit
            previewFrom = traceparent
        }
        super.openFilePreview(previewData, isSelf, isInit, traceparent)
    }
}
