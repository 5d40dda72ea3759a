/*
 * Defines the contract each document preview renderer meets: it takes preview data, builds and
 * refreshes its view, scrolls by fraction or page, reports its reading position and follows host
 * lifecycle calls.
 */
package com.selsarix.mitee.doc.preview.v.impl

import android.view.View

import com.selsarix.miitee.doc.preview.data.FilePreviewData
import com.selsarix.mitee.doc.preview.v.DocItemClickListener

interface IDocPreviewView {
    fun setData(previewData: FilePreviewData?)
    fun refreshUI(orientation: Int)

    fun getView(): View?
    fun setIsSelfFile(selfFile: Boolean)
    fun setItemClickListener(listener: DocItemClickListener?)
    fun scrollToPosition(posPercent: Float, smoothScroll: Boolean)
    fun scrollToPage(page: Int, smoothScroll: Boolean)
    fun getCurPage(): Int
    fun getCurPosPercent(): Float

    /**
     * Renderers inherit false unless they override this.
     */
    fun isSupportPageChange(): Boolean {
        return false
    }

    fun onResume()
    fun onPause()
    fun onStop()
    fun destroy()

}
