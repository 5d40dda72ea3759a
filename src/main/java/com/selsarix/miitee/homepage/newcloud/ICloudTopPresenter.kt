/*
 * Contract for the presenter behind the top bar of the cloud screen, mirroring the host's mode,
 * search, edit-mode and selection-count calls. getSearchText, reset and updateTransferCount have
 * defaults (an empty string and no-ops), so implementers override them only when needed.
 */
package com.selsarix.miitee.homepage.newcloud

import com.selsarix.miitee.data.cloud.FileData

interface ICloudTopPresenter: IBaseCloudPresenter {

    //更新搜索状态
    fun setEmpty(mode: CloudScene, isEmpty: Boolean)

    //  扩展接口 ...

    fun setData(dataList: List<FileData>)

    /**
     *  切换布局
     */
    fun changMode(mode: CloudScene)

    /**
     * 关闭键盘
     */
    fun hideKeyboard()

    fun setDarkModeFont(dark: Boolean)

    fun openEditMode()

    fun exitEditMode()

    fun updateSelectNum(checkedNum: Int, total: Int)

    fun isSearchMode(): Boolean

    /**
     * 设置搜素返回的结果数量
     */
    fun updateSearchText(size: Int)

    fun getSearchText(): String? {
        return ""
    }

    fun reset(){}

    fun updateTransferCount(count:Int){}
}
