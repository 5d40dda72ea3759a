/*
 * Contract for the presenter that lists cloud files: it takes whole or appended data, switches
 * multi-select and select-all, reports when loading starts and finishes, and sets layout details
 * such as padding, icons and style. Unlike the host, its getData and getSelectedData return
 * non-null lists, and it is given a CloudPresenter.OnCloudOpCallback.
 */
package com.selsarix.miitee.homepage.newcloud

import android.view.View
import com.selsarix.miitee.data.cloud.FileData

interface IContentPrensenter : IBaseCloudPresenter {

    fun setData(dataList: MutableList<FileData>?)

    fun enableMultiSelect(enableMultiSelect: Boolean)

    fun selectAll(allItemChecked: Boolean)

    fun insertFileData(dataList: MutableList<FileData>?)

    fun setCallback(callback: CloudPresenter.OnCloudOpCallback)

    fun getContentLayout():View?

    fun setIconStyle(style: RightIconStyle)

    fun onLoadingStart()

    fun onLoadingFinish()


    fun disableRefresh(disable: Boolean)

    fun setShowCreator(showCreator: Boolean)

    fun setBottomHeight(height: Int)

    fun setPadding(left: Int, top: Int, right: Int, bottom: Int)

    fun setShowDate(showDate: Boolean)

    fun setShowSelectIcon(show: Boolean)

    fun notifyItemRangeChanged(findIndex: Int, count: Int)

    fun getData(): List<FileData>

    fun getSelectedData(): List<FileData>

    fun setStyle(style: ContentStyle)
    fun setSelectIconRes(res:Int)
}
