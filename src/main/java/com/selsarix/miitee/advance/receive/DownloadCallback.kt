/*
 * Reports progress, then success or failure, of downloading one received file.
 */
package com.selsarix.miitee.advance.receive

/**
 * How a download of a received file goes; file is the local path it is saved to.
 */
interface DownloadCallback {
    fun onFail(code: Int, message: String?, file: String)

    fun onSuccess(file: String)

    fun onProgress(current: Long, total: Long, file: String)
}
