/*
 * Controls a document preview. create builds it for a Context and destroy ends it, while resume
 * and pause follow the host's life cycle. The setters pass in the file, preview data, room and
 * callback. Position is read and set both as a page number and as a scroll percentage.
 */
package com.selsarix.mitee.doc.preview.p

import android.content.Context
import android.view.View

import com.selsarix.miitee.data.cloud.FileData
import com.selsarix.miitee.doc.preview.data.FilePreviewData
import com.selsarix.mitee.doc.preview.IDocPreviewCallback

interface IDocPreviewPresenter {
    fun create(context: Context)
    fun destroy()
    fun getView(): View?
    fun setFileData(setData: FileData?)
    fun setCallback(callback: IDocPreviewCallback?)
    fun resume()
    fun pause()
    fun stopPlayer()
    fun useVertical(v: Boolean)
    fun isSupportPageChange(): Boolean
    fun setIsSelfShareFile(selfShareFile: Boolean)
    fun setRoomInfo(roomId: String)
    fun setPreviewData(previewData: FilePreviewData?)
    fun getCurPosPercent(): Float
    fun scrollToPosition(posPercent: Float, smoothScroll: Boolean)
    fun getTotalPage(): Int
    fun getCurPage(): Int
    fun scrollToPage(page: Int, smoothScroll: Boolean)
    fun updateUI(needCallback: Boolean)
}
