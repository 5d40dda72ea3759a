package com.selsarix.miitee.homepage.cloud

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.selsarix.miitee.base.mvvm.BaseViewModel
import com.selsarix.miitee.cloud.CloudManagerFactory
import com.selsarix.miitee.cloud.ICloudManager
import com.selsarix.miitee.data.cloud.FileCategory
import com.selsarix.miitee.data.cloud.FileData

/**
 * The cloud file list, page by page: page 0 replaces the list, a later page is added to its end.
 * A page shorter than the page size is the last one. An answer that comes in after the answer to
 * a later request is dropped, so an older list never replaces a newer one.
 */
class FileViewModel : BaseViewModel() {

    private val fileList = MutableLiveData<MutableList<FileData>>()

    var curPageIndex = 0
        private set

    var hasMore = false
        private set

    private var lastRequest = 0
    private var answered = 0

    fun getFileList(
        fileCategory: FileCategory,
        pageIndex: Int,
        pageSize: Int,
        exts: String,
        showLoading: Boolean,
        immediate: Boolean
    ): LiveData<MutableList<FileData>> {
        if (showLoading) {
            loadStateLiveData.value = LoadState.LOADING
        }
        val request = ++lastRequest
        CloudManagerFactory.getCloudManager().getFileList(fileCategory.category_name, pageIndex, pageSize, exts, immediate,
            object : ICloudManager.OnRequestResultListener<List<FileData>> {
                override fun onSuccess(pData: List<FileData>?, pUri: Uri?) {
                    if (request < answered) return
                    answered = request
                    val page = pData ?: emptyList()
                    val list = if (pageIndex == 0) mutableListOf() else fileList.value ?: mutableListOf()
                    list.addAll(page)
                    curPageIndex = pageIndex
                    hasMore = page.size >= pageSize
                    loadStateLiveData.value = LoadState.LOAD_FINISH
                    fileList.value = list
                }

                override fun onFail(th: Throwable?) {
                    loadStateLiveData.value = LoadState.LOAD_ERROR
                    fileList.value = fileList.value ?: mutableListOf()
                }
            })
        return fileList
    }

    fun updateFileName(fileData: FileData?, name: String, listener: ICloudManager.OnRequestResultListener<FileData>) {
        CloudManagerFactory.getCloudManager().updateFileName(fileData, name, listener)
    }

    fun delFiles(fileList: List<FileData>, listener: ICloudManager.OnRequestResultListener<String>) {
        CloudManagerFactory.getCloudManager().delFiles(fileList, listener)
    }
}
