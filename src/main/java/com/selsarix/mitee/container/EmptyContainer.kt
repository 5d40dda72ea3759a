/*
 * Shows a placeholder screen with a share-file button that asks for storage read and write
 * permission and tells the listener when it is granted. On each resume it sets a dark status bar
 * and reports resume as enabled to the listener, after BaseContainer has already sent its resume
 * notification. Preview changes are accepted but not acted on.
 */
package com.selsarix.mitee.container

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.selsarix.mitee.AppServices
import com.selsarix.mitee.R
import com.selsarix.mitee.container.whiteboard.PermissionRequest
import com.selsarix.mitee.cos.data.FilePreviewData

class EmptyContainer : BaseEmptyContainer() {

    private var shareFileView: TextView? = null



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.container_empty, container, false)
    }

    override fun onPreviewChanged(data: FilePreviewData?, self: Boolean) {
    }

    @Deprecated(message = "not used again, don't put code here.")
    override fun deprecatedHook() {
    }

    override fun onResume() {
        super.onResume()
        onIndexChanged(0)
        setStatusBarDark(true)
        isResumeEnabled = true
        listener?.onResumeEnabled(isResumeEnabled)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        shareFileView = view.findViewById(R.id.shareFile)
        val meetingTopicView = view.findViewById<TextView>(R.id.meeting_topic)
        shareFileView?.setOnClickListener {
            // 请求存储权限
            val permissionRequest: PermissionRequest? = AppServices.permissionRequest()
            // If AppServices supplies no permission requester, the click does nothing. A refusal
            // is ignored, so the listener only hears about a grant.
            permissionRequest?.requestPermissions(requireContext(), arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )) {
                if (it) {
                    listener?.onStoragePermissionGranted()
                }
            }
        }
    }

}
