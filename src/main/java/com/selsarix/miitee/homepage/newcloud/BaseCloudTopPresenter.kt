/*
 * Empty implementation of ICloudTopPresenter. Every method either does nothing or returns a
 * neutral value: not in search mode, no view, and itself as host. Subclasses override only what
 * they need.
 */
package com.selsarix.miitee.homepage.newcloud

import android.view.View

import com.selsarix.miitee.data.cloud.FileData

open class  BaseCloudTopPresenter : ICloudTopPresenter {
    override fun updateSelectNum(checkedNum: Int, total: Int) {
    }

    override fun openEditMode() {
    }

    override fun exitEditMode() {
    }

    override fun isSearchMode(): Boolean {
        return false
    }

    override fun changMode(mode: CloudScene) {

    }

    override fun updateSearchText(size: Int) {
    }

    override fun hideKeyboard() {
    }

    override fun setData(dataList: List<FileData>) {
    }

    override fun setEmpty(mode: CloudScene, isEmpty: Boolean) {
    }

    override fun getView(): View? {
        return null
    }

    /**
     * Stores no host and returns itself.
     */
    override fun setHostPresenter(p: ICloudPresenter): IBaseCloudPresenter {
        return this
    }

    override fun setDarkModeFont(dark: Boolean) {
    }

}
