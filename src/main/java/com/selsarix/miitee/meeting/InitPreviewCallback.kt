/*
 * Reacts to document-preview events by writing shared MeetingMainActivity fields and posting view
 * changes to the UI thread. A successful load hides the loading view for everyone, but only the
 * sharer shows the preview, resets to page 1 and sends a doc-open message to the group. Page
 * changes only prompt viewers to follow, while on the sharer they update the share key and page
 * and may broadcast the change.
 */
package com.selsarix.miitee.meeting

import android.text.TextUtils
import android.util.Log

import com.alibaba.fastjson.JSONObject
import com.selsarix.miitee.R
import com.selsarix.miitee.data.cloud.FileCategory
import com.selsarix.miitee.data.cloud.FileData
import com.selsarix.miitee.doc.SimpleDocPreviewCallback
import com.selsarix.miitee.doc.preview.data.FilePreviewData
import com.selsarix.miitee.doc.preview.data.ScaleConfig
import com.selsarix.miitee.util.FileReportHelper
import com.selsarix.miitee.util.ToastUtils
import com.selsarix.mitee.http.utils.MiteeUIThread
import com.selsarix.mitee.imlib.IMiteeMsg

class InitPreviewCallback constructor(val activity: MeetingMainActivity) : SimpleDocPreviewCallback() {

    /**
     * Both flags are cleared before the sharer check, so viewers reset them too.
     */
    override fun onLoadPreviewDataSuccess(fileData: FileData?, previewData: FilePreviewData) {
        Log.d(activity.TAG,"refreshPreview onLoadPreviewDataSuccess...isSelfShareFile = ${activity.isSelfShareFile}")
        activity.isClickFile = false
        activity.showTip = false
        MiteeUIThread.execute(PreviewLoadingHideRunnable(this))
        // Viewers stop here, so their preview stays hidden and no group message goes out.
        if (!activity.isSelfShareFile) {
            return
        }
        MiteeUIThread.execute(PreviewShowRunnable(this))
        previewData.apply {
            activity.previewData = this
            // A null fileData or blank key keeps the previous share key.
            if(!TextUtils.isEmpty(fileData?.file_key)) {
                activity.currShareFileKey = fileData!!.file_key
            }
            // currentPage is 1-based, while page callbacks pass 0-based indexes.
            activity.currentPage = 1
            val dataObject = JSONObject()
            dataObject["pageSize"] = pageSize
            dataObject["room_id"] = activity.roomId
            dataObject["room_code"] = activity.roomCode
            Log.d(activity.TAG,"open file preview inviteInGroup...")
            // The payload carries the page count and room identifiers, and the callback only logs
            // the result.
            FileReportHelper.inviteInGroup(activity.groupId, activity.activityGroupId, IMiteeMsg.docOpen(dataObject.toJSONString()).toString(), PreviewInviteCallback(this@InitPreviewCallback))
        }
    }

    override fun onPreviewPageChange(page: Int, fileData: FileData?, previewData: FilePreviewData?, state: Int) {
        Log.e("devlog",
            "refreshPreview onPreviewPageChange... isSelfShareFile = ${activity.isSelfShareFile} ,page = $page ${" ," }" +
                "currentPage =${activity.currentPage} meetingControlView?.isFollowMode()=${activity.meetingControlView?.isFollowMode()} ,showTip = ${activity.showTip} ${",state = "}$state,isClickFile = ${activity.isClickFile}.cate = ${previewData?.fileCategory}")
        // The DOC check accepts the category from either previewData or fileData.
        if (!activity.isSelfShareFile && (previewData?.fileCategory == FileCategory.DOC || TextUtils.equals(fileData?.fileCategory, FileCategory.DOC.category_name))) {
            //分享者打开文档后，通知页面换页的逻辑
            activity.showTip = page != activity.currentPage - 1
            // For example, with currentPage 3 and a new page of 4, showTip becomes true; the toast
            // and follow button appear only when follow mode is explicitly off, and a null control
            // view skips them.
            if (activity.showTip && activity.meetingControlView?.isFollowMode() == false) {
                ToastUtils.getInstance().showGlobalShort(activity.getString(R.string.miitee_look_doc))
                activity.meetingControlView?.showFollowBtn(true)
                activity.showTip = false
            }
            return
        }
        Log.e("VpImgPreviewImpl","fileData == null ? ${fileData == null} ,previewData == null ? ${previewData == null}")
        // A key from fileData wins; previewData's key only fills an empty one.
        if(!TextUtils.isEmpty(fileData?.file_key)){
            activity.currShareFileKey = fileData?.file_key
        }
        if(TextUtils.isEmpty(activity.currShareFileKey)) {
            activity.currShareFileKey = previewData?.fileKey
        }
        var fileCate = fileData?.fileCategory
        if(TextUtils.isEmpty(fileCate)){
            fileCate = previewData?.fileCategory?.category_name
        }
        Log.e("VpImgPreviewImpl","currShareFileKey = ${activity.currShareFileKey},fileCate = $fileCate")
        // Page index 2 is stored as currentPage 3.
        activity.currentPage = page + 1
        // Only non-click changes with state 0 are broadcast, with a scale event taken from the
        // preview URL at index currentPage - 1, which equals page.
        if (!activity.isClickFile && state == 0) {
            val scale = activity.docPreviewPresenter?.getData()?.get(activity.currentPage - 1)?.previewUrl
            activity.notifyPageChange("change_page", ScaleConfig.getScaleEvent(scale))
        }
    }

    /**
     * Both flags are cleared so the next load starts fresh, and the fail view is posted to the UI
     * thread.
     */
    override fun onPreviewFileFail(fileData: FileData?, page: Int, pageSize: Int, reason: String) {
        super.onPreviewFileFail(fileData, page, pageSize, reason)
        activity.showTip = false
        activity.isClickFile = false
        MiteeUIThread.execute(PreviewFailRunnable(this))
    }

    override fun onPreviewFileStart(fileData: FileData?, page: Int, pageSize: Int) {
    }


}
