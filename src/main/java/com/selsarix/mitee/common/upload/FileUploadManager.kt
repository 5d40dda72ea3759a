package com.selsarix.mitee.common.upload

import android.net.Uri
import com.selsarix.miitee.cloud.CloudManager
import com.selsarix.miitee.cloud.ICloudManager
import com.selsarix.miitee.data.cloud.FileData

/**
 * Uploads local files into the user's cloud drive and tells the caller when they are there.
 */
class FileUploadManager private constructor() {

    fun upload(files: List<FileData>, fileCategory: String, listener: CloudManager.UploadListener<List<FileData>>?) {
        CloudManager().upload(files, fileCategory, object : ICloudManager.OnRequestResultListener<List<FileData>> {
            override fun onSuccess(data: List<FileData>?, uri: Uri?) {
                listener?.onUploadSuccess(data)
                listener?.onUploadComplete(data, uri)
            }

            override fun onFail(th: Throwable?) {
                listener?.onUploadFail(th)
            }
        })
    }

    companion object {
        private val instance = FileUploadManager()

        @JvmStatic
        fun getInstance(): FileUploadManager = instance
    }
}
