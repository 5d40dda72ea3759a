/*
 * Gives an empty body to each of the nine preview callbacks it overrides. A subclass of this open
 * class can then override only the load, page, scale or close events it needs and inherit silent
 * handling for the rest.
 */
package com.selsarix.miitee.doc

import com.selsarix.miitee.data.cloud.FileData
import com.selsarix.miitee.doc.preview.data.FilePreviewData
import com.selsarix.mitee.doc.preview.IDocPreviewCallback

open class SimpleDocPreviewCallback : IDocPreviewCallback {
    override fun onLoadPreviewDataStart(fileData: FileData?) {
    }

    override fun onLoadPreviewDataSuccess(fileData: FileData?, previewData: FilePreviewData) {
    }

    override fun onLoadPreviewDataFail(reason: String) {
    }

    override fun onPreviewFileStart(fileData: FileData?, page: Int, pageSize: Int) {
    }

    override fun onPreviewFileSuccess(fileData: FileData?, page: Int, pageSize: Int) {
    }

    override fun onPreviewFileFail(fileData: FileData?, page: Int, pageSize: Int, reason: String) {
    }

    override fun onPreviewFileScaleChanged(scale: Float, x: Float, y: Float) {
    }

    override fun onPreviewClose(manualClose: Boolean) {
    }

    /**
     * Page changes carry the current page, either the file or its preview data, and a state code,
     * and are ignored here.
     */
    override fun onPreviewPageChange(page: Int, fileData: FileData?, previewData: FilePreviewData?, state: Int) {

    }

}
