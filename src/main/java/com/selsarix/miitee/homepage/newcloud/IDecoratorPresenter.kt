/*
 * Adds edit-mode entry, exit and selected-count updates to the base cloud presenter.
 */
package com.selsarix.miitee.homepage.newcloud

interface IDecoratorPresenter : IBaseCloudPresenter {
    //打开编辑模式
    fun openEditMode()
    //选择条目数量变化
    fun updateSelectNum(checkedNum:Int, total:Int)
    //退出编辑模式
    fun exitEditMode()
}
