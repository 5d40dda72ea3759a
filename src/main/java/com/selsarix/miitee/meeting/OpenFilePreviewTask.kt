/*
 * Makes the network call on the calling thread, then posts every view change to the UI thread
 * through MiteeUIThread. It reads and writes the activity's fields directly: the presenter,
 * container, control view, empty view, currShareFileKey and currentPage. The document presenter is
 * created on first use and reused after that. overturn is read again when the UI step runs, so a
 * change made by the caller in between still counts.
 */
package com.selsarix.miitee.meeting

import android.util.Log
import android.view.View
import android.widget.FrameLayout

import com.selsarix.miitee.data.cloud.FileCategory
import com.selsarix.miitee.data.cloud.FileData
import com.selsarix.miitee.doc.preview.data.PreviewImgConfig
import com.selsarix.miitee.doc.preview.p.DocPreviewPresenter
import com.selsarix.miitee.homepage.newcloud.CloudScene
import com.selsarix.miitee.meeting.view.MeetingControlView
import com.selsarix.miitee.util.doc.DocumentUtil
import com.selsarix.miitee.util.doc.FormatEnum
import com.selsarix.mitee.http.HttpApi
import com.selsarix.mitee.http.HttpModule
import com.selsarix.mitee.http.data.room.MiteeRoomShareFile
import com.selsarix.mitee.http.utils.MiteeUIThread
import com.selsarix.mitee.user.UserInfoHelper

import kotlin.jvm.internal.Ref

/**
 * Opens what another member shows in the room, on the IO thread: the room's showing file is
 * fetched and previewed here as a viewer; with none, the empty layout shows. overturn also turns
 * to the page the room is on.
 */
class OpenFilePreviewTask(private val activity: MeetingMainActivity, private val roomId: String?,
                          private val overturn: Ref.BooleanRef) : Runnable {

    override fun run() {
        // A thrown error or a null HttpApi module gives null, which is handled the same as no
        // file.
        val resp = try {
            HttpApi.get(HttpModule.SHARE_FILE)?.getShowingFileSync(UserInfoHelper.getMiteeUserInfo()?.access_token, roomId)
        } catch (e: Exception) {
            Log.d(activity.TAG, "getShowingFile failed : $e")
            null
        }
        val shareFile = if (resp != null && resp.isSuccess) resp.data else null
        Log.d(activity.TAG, "open file preview, roomId=$roomId, file=${shareFile?.file_key}, overturn=${overturn.element}")
        // No showing file, or one without a file_key, shows the empty layout.
        MiteeUIThread.execute { if (shareFile?.file_key == null) showEmpty() else showFile(shareFile) }
    }

    private fun showEmpty() {
        activity.loadingView?.visibility = View.GONE
        // Hides the loader, the preview and the control bar before the empty layout is shown.
        activity.loadingDrawable?.stop()
        activity.docPreviewPresenter?.getView()?.visibility = View.GONE
        activity.meetingControlView?.visibility = View.GONE
        activity.emptyPreview.visibility = View.VISIBLE
        activity.emptyPreview.updateUI(true)
    }

    private fun showFile(shareFile: MiteeRoomShareFile) {
        // Rebuilds a FileData from the room's share record. The suffix comes from the file key and
        // the format from that suffix. The category comes from media_type, with the metadata's
        // value as fallback.
        val data = FileData()
        data.file_key = shareFile.file_key
        data.meta_data = shareFile.meta_data
        data.fileName = shareFile.metaData?.filename
        data.suffix = DocumentUtil.getFileType(data.file_key)
        data.format = FormatEnum.getFormat(data.suffix).type
        data.cover = shareFile.cover_url
        data.fileCategory = shareFile.media_type ?: shareFile.metaData?.media_type
        // currShareFileKey is the key that VideoPlayTask reports video state against.
        activity.currShareFileKey = data.file_key
        if (activity.docPreviewPresenter == null) {
            activity.docPreviewPresenter = DocPreviewPresenter(activity, CloudScene.NORMAL_MEETING)
            activity.docPreviewPresenter?.create(activity)
        }
        activity.docPreviewPresenter?.let {
            // The view is added to the container only when it has no parent, so repeated opens
            // reuse it at full width and PreviewImgConfig.HEIGHT.
            if (it.getView()?.parent == null) activity.container.addView(it.getView(), FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, PreviewImgConfig.HEIGHT))
            it.getView()?.visibility = View.VISIBLE
            activity.emptyPreview.visibility = View.GONE
            activity.meetingControlView?.visibility = View.VISIBLE
            activity.meetingControlView?.setFileInfo(data.fileName, data.getFileCategory())
            // This member only views here, so the state is AUDIENCE and the file is set as not
            // self-shared below.
            activity.meetingControlView?.setState(MeetingControlView.State.AUDIENCE)
            it.setRoomInfo(roomId ?: "")
            it.setPreviewData(null)
            it.setFileData(data)
            it.setIsSelfShareFile(false)
            it.updateUI(true)
            // A missing show state counts as page 1.
            val page = shareFile.show_state?.doc_page_num ?: 1
            // The view turns only for documents past page 1, and only when overturn is set. Page 4
            // sets currentPage to 4 and scrolls to index 3.
            if (overturn.element && page > 1 && data.getFileCategory() == FileCategory.DOC) {
                activity.currentPage = page
                it.scrollToPage(page - 1, false)
            }
        }
    }
}
