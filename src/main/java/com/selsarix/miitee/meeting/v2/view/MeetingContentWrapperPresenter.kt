/*
 * Bundles the meeting's file preview presenter with its view setup: initView first initializes
 * that presenter, then resets the shared preview image configuration with false.
 */
package com.selsarix.miitee.meeting.v2.view

import android.content.Context
import android.view.View

import androidx.fragment.app.FragmentManager

import com.selsarix.miitee.doc.preview.data.PreviewImgConfig
import com.selsarix.miitee.meeting.v2.file.FilePreviewPresenter

class MeetingContentWrapperPresenter(
    val context: Context,
    val fm: FragmentManager,
    val view: View
) {

    val filePreviewPresenter = FilePreviewPresenter(context, fm, view)

    fun initView(){
        filePreviewPresenter.initView()
        PreviewImgConfig.resetPicConfig(false)
    }
}
