/*
 * Callbacks from a document preview: loading the file's preview data, previewing a page range,
 * closing, page changes and scale changes. Load failures carry only a reason, while page events
 * repeat the file, page and page size.
 */
package com.selsarix.mitee.doc.preview

import com.selsarix.miitee.data.cloud.FileData
import com.selsarix.miitee.doc.preview.data.FilePreviewData

public interface IDocPreviewCallback {
    fun onLoadPreviewDataStart(fileData: FileData?);
    fun onLoadPreviewDataSuccess(fileData: FileData?, previewData: FilePreviewData);
    fun onLoadPreviewDataFail(reason: String);

    fun onPreviewFileStart(fileData: FileData?, page: Int, pageSize: Int);
    fun onPreviewFileSuccess(fileData: FileData?, page: Int, pageSize: Int);
    fun onPreviewFileFail(fileData: FileData?, page: Int, pageSize: Int, reason: String);
    fun onPreviewClose(manualClose: Boolean);
    fun onPreviewPageChange(page: Int, fileData: FileData?, previewData: FilePreviewData?, state: Int);
    fun onPreviewFileScaleChanged(scale:Float,x:Float,y:Float);


}
