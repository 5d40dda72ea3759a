/*
 * Contract for the host presenter that owns the cloud file screen. It is wired to the top,
 * decorator, content and empty-state presenters through setters that return CloudPresenter for
 * chaining, and it drives mode switches, paging, search and edit mode across them.
 * DecoratorPresenter relies on it for getSelectedData, renameFile, deleteFiles and exitEditMode.
 */
package com.selsarix.miitee.homepage.newcloud

import android.view.View
import com.selsarix.miitee.data.cloud.FileData

interface ICloudPresenter{

    fun getView(): View?

    fun setTopPresenter(topPresenter: ICloudTopPresenter):CloudPresenter
    fun setDecoratorPresenter(decoratorPresenter: IDecoratorPresenter):CloudPresenter
    fun setContentPresenter(contentPrensenter: IContentPrensenter):CloudPresenter
    fun setEmptyPresenter(p: CloudEmptyPresenter): CloudPresenter

    fun setMode(mode: CloudScene)

    fun changMode(mode: CloudScene)

    fun hideKeyboard()

    fun setEmptyLayout(view: View)


    fun reset()

    fun refreshData(showLoading:Boolean,pageIndex:Int)

    fun loadMoreData(showLoading: Boolean)

    fun forceRefreshData(showLoading: Boolean, pageIndex:Int)

    fun setContentStyle(style: ContentStyle)

    fun disableRefresh(disable: Boolean)

    fun hasMoreData():Boolean

    fun showEmpty(isEmpty: Boolean)

    fun setTopBarBgColor(color: Int)

    fun setDarkModeFont(dark: Boolean)

    fun setContentBackgroud(resId: Int)


    fun addFile()

    fun openSearchMode()

    fun showSearchResultView(size: Int)

    fun onBackPressed()

    fun startSearch(keyword: String)

    fun onDestroy()


    fun exitEditMode()

    fun getData(): List<FileData>?

    fun getSelectedData(): List<FileData>?

    fun openTransferList()

    fun setContentPadding(left: Int, top: Int, right: Int, bottom: Int)

    fun isEditMode(): Boolean

    fun isSearchMode(): Boolean

    /**
     * Takes both the checked count and the total; DecoratorPresenter's version uses only
     * checkedNum to set its buttons.
     */
    fun updateSelectNum(checkedNum: Int, total: Int)

    fun getContentLayout():View?

    /**
     * rename file
     * @param data
     * @param fileName
     */
    fun renameFile(data: FileData?, fileName: String)

    fun selectAll(isAllItemChecked: Boolean)

    fun openEditMode()

    fun deleteFiles(fileList: List<FileData>)
}
