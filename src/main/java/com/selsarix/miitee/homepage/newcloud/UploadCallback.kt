package com.selsarix.miitee.homepage.newcloud

import android.net.Uri
import com.selsarix.miitee.cloud.ICloudManager
import com.selsarix.miitee.data.cloud.FileData

/**
 * Progress, success and failure of an upload; success comes once the files are in the cloud.
 */
abstract class UploadCallback : ICloudManager.OnRequestResultListener<List<FileData>> {

    open fun onSuccess(it: MutableList<FileData>?) {
    }

    override fun onSuccess(pData: List<FileData>?, pUri: Uri?) {
    }

    override fun uploadFinish(pData: List<FileData>?) {
        onSuccess(pData?.toMutableList())
    }

    override fun onProgress(current: Long, total: Long) {
    }

    override fun onFail(th: Throwable?) {
    }
}
