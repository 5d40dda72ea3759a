/*
 * Receives cloud sync callbacks for ShareFileDialogFragment. Starting an upload shows a toast and
 * dismisses the dialog, finishing dismisses it, failing shows a toast with the error, and success
 * only logs. Dismissal is posted through MiteeUIThread rather than called directly.
 */
package com.selsarix.miitee.share

import android.net.Uri
import android.util.Log
import com.selsarix.miitee.R
import com.selsarix.miitee.cloud.ICloudManager
import com.selsarix.miitee.data.cloud.FileData
import com.selsarix.miitee.util.ToastUtils
import com.selsarix.mitee.http.utils.MiteeUIThread

class ShareFileUploadListener(private val fragment: ShareFileDialogFragment) :
    ICloudManager.OnRequestResultListener<List<FileData>>{
    override fun onSuccess(fileData: List<FileData>?, uri: Uri?) {
        Log.d(ShareFileDialogFragment.TAG, "upload file onSuccess ")
    }
    override fun onFail(e: Throwable?) {
        ToastUtils.getInstance()
            .showGlobalShort(fragment.context?.resources?.getString(R.string.miitee_add_doc_fail) + e)
    }
    override fun onStart() {
        ToastUtils.getInstance().showGlobalShort(fragment.context?.resources?.getString(R.string.upload_to_cloud_tip))
        MiteeUIThread.execute {
            // Dismissing the fragment also finishes its host activity, so later callbacks may find
            // the fragment detached.
            fragment.dismiss()
        }

    }
    override fun uploadFinish(t: List<FileData>?) {
        Log.d(ShareFileDialogFragment.TAG, "upload file uploadFinish ")
        MiteeUIThread.execute {
            fragment.dismiss()
        }
    }

}
