/*
 * Implements each shown CloudPresenter.OnCloudOpCallback method with an empty body, so an open
 * subclass can override just the callbacks it cares about and inherit no-ops for the rest.
 */
package com.selsarix.miitee.homepage.newcloud

import android.content.Context

import com.selsarix.miitee.data.cloud.FileData
import com.selsarix.mitee.http.data.room.BaseFileData

open class SimpleCloudOpImpl: CloudPresenter.OnCloudOpCallback {
    override fun onItemClick(data: BaseFileData) {
    }

    override fun onDataChanged(dataList: List<FileData>) {
    }

    override fun onBackPressed(context: Context) {
    }

    override fun onSelectClick(data: FileData) {
    }
}
