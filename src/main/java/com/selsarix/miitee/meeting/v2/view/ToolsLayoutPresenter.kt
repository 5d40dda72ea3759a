/*
 * Reports button presses as the codes 1 and 2 to a single listener. It shows or hides the whole
 * tools layout as the container changes, and offers the stop-share button according to what the
 * share listener hears about the previewed file.
 */
package com.selsarix.miitee.meeting.v2.view

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.selsarix.miitee.R
import com.selsarix.miitee.meeting.v2.BaseMeetingControlPresenter
import com.selsarix.mitee.container.BaseContainer
import com.selsarix.mitee.container.BaseEmptyContainer
import com.selsarix.mitee.cos.data.FilePreviewData
import com.selsarix.mitee.http.data.room.share.ShowingMediaData

/**
 * The pad's tools over what is shared: back to the shared content (button 1) and stopping its own
 * share (button 2). Hidden on the empty container.
 */
class ToolsLayoutPresenter(context: AppCompatActivity, val rootView: View) :
    BaseMeetingControlPresenter(context), ShareMediaListener {
    private var onButtonClick: ((Int) -> Unit)? = null
    private val backButton: View? = rootView.findViewById(R.id.pad_tools_back)
    private val stopShareButton: View? = rootView.findViewById(R.id.pad_tools_stop_share)

    override fun onInit() {
        // The listener is read at click time, so it may be set after onInit; with none set,
        // presses are dropped.
        backButton?.setOnClickListener { onButtonClick?.invoke(1) }
        stopShareButton?.setOnClickListener { onButtonClick?.invoke(2) }
    }

    fun setOnButtonClickListener(listener: (Int) -> Unit) {
        onButtonClick = listener
    }

    fun onContainerSwitched(container: BaseContainer) {
        rootView.visibility = if (container is BaseEmptyContainer) View.GONE else View.VISIBLE
    }

    override fun setShareMediaList(adapterShareMediaList: List<ShowingMediaData>?) {}

    /** Stopping the share is offered on the pad's own share only. */
    override fun onFilePreview(filePreview: FilePreviewData?, fromUser: Boolean) {
        // Example: a file shared by someone else gives GONE, and a null preview gives GONE even
        // when fromUser is true.
        stopShareButton?.visibility = if (filePreview != null && fromUser) View.VISIBLE else View.GONE
    }
}
