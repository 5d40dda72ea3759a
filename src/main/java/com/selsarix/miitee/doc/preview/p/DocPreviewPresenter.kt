/*
 * Loads preview data for a cloud file and feeds it to a DocPreviewViewRoot, reporting load
 * progress and page changes to an IDocPreviewCallback. setFileData decides whether the view needs
 * refreshing and starts loadPreviewUrl. That method fetches and converts the preview info on the
 * IO thread under a lock, reports success, and then hands the result to innerUpdateUI, which posts
 * it to the view on the UI thread. The needUpdateUI flag is shared by these threads and decides
 * whether a finished load reaches the view. setRoomInfo and setCallback should come before
 * setFileData, because the load reads roomId and pCallback when it starts and while it runs.
 */
package com.selsarix.miitee.doc.preview.p

import android.content.Context
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.View

import com.alibaba.fastjson.JSON
import com.selsarix.miitee.cloud.CloudManagerFactory
import com.selsarix.miitee.data.cloud.FileCategory
import com.selsarix.miitee.data.cloud.FileData
import com.selsarix.miitee.data.preview.FilePreviewImageInfo
import com.selsarix.miitee.data.preview.FilePreviewVideoInfo
import com.selsarix.miitee.doc.preview.data.FilePreviewData
import com.selsarix.miitee.doc.preview.v.DocPreviewViewRoot
import com.selsarix.miitee.doc.preview.v.impl.np.video.MediaControlView
import com.selsarix.miitee.homepage.newcloud.CloudScene
import com.selsarix.miitee.util.doc.FileUtils
import com.selsarix.miitee.util.doc.FormatEnum
import com.selsarix.mitee.doc.preview.IDocPreviewCallback
import com.selsarix.mitee.doc.preview.m.PreviewItemData
import com.selsarix.mitee.doc.preview.p.IDocPreviewPresenter
import com.selsarix.mitee.doc.preview.v.DocItemClickListener
import com.selsarix.mitee.doc.preview.v.IPageablePreviewCallback
import com.selsarix.mitee.http.data.room.FileMetaData
import com.selsarix.mitee.http.utils.MiteeIOThread
import com.selsarix.mitee.http.utils.MiteeUIThread

import java.util.ArrayList
import java.util.Date
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * The init block calls create, so the view and its page callback exist as soon as the presenter is
 * constructed, with the scene defaulting to NETDISK.
 */
class DocPreviewPresenter constructor(val context: Context,
                                      val scene: CloudScene = CloudScene.NETDISK) : IDocPreviewPresenter {

    private var mFileData: FileData? = null
    private var previewData: FilePreviewData? = null
    private lateinit var view: DocPreviewViewRoot
    private var userId: String? = null
    private var pCallback: IDocPreviewCallback? = null
    private var roomId = ""
    /**
     * Starts as true so that the first finished load is pushed to the view without an explicit
     * updateUI call.
     */
    private var needUpdateUI = true
    /**
     * Makes background loads run one at a time, so two quick setFileData calls cannot write
     * previewData at the same time.
     */
    private val lock = ReentrantLock()
    private var useVertical: Boolean = false
    private var destroyed: Boolean = false

    val TAG = "MiteeCloudPreview"

    init {
        this.create(context)
    }

    override fun create(context: Context) {
        Log.d(TAG, "create scene = ${scene},isInit = ${::view.isInitialized}")
        // Calling create again keeps the existing view and its callback instead of building a
        // second one.
        if (!::view.isInitialized) {
            view = DocPreviewViewRoot(context)
            view.setScene(scene)
            view.callback = (object : IPageablePreviewCallback {
                override fun onPageSelect(page: Int, state: Int) {
                    Log.d(TAG, "onPageSelect: $page,pCallback = ${pCallback}")
                    Log.e("VpImgPreviewImpl", "DocPresenter onPageSelect: $page,pCallback = ${pCallback},cate = ${previewData?.fileCategory}")
                    // Forwards the current file and preview data, which are still null or belong
                    // to the previous file if no load has finished yet.
                    pCallback?.onPreviewPageChange(page, mFileData, previewData, state)
                }
            })
        }
    }

    override fun getView(): View? {
        return view.getView()
    }

    override fun setFileData(fileData: FileData?) {
        // The view is refreshed only when the file id changes or this is the first file. Setting
        // the same file id again still reloads the data and fires the callbacks, and keeps a
        // refresh that is still pending, but otherwise leaves the view as it is until updateUI is
        // called.
        needUpdateUI = needUpdateUI || if (mFileData != null) {
            !TextUtils.equals(fileData?.fileId, mFileData?.fileId)
        } else true
        Log.d(TAG, "setFileData: $fileData, needUpdateUI=$needUpdateUI")
        this.mFileData = fileData
        loadPreviewUrl()
    }

    override fun useVertical(v: Boolean) {
        useVertical = v
        view.useVertical(v)
    }

    override fun setPreviewData(previewData: FilePreviewData?) {
        Log.d(TAG, "setPreviewData: $previewData")
        this.previewData = previewData
    }

    override fun setRoomInfo(roomId: String) {
        this.roomId = roomId
    }

    override fun setCallback(callback: IDocPreviewCallback?) {
        pCallback = callback
    }

    override fun updateUI(needCallback: Boolean) {
        // Sets the flag even when previewData is still null, so a load that is still running
        // pushes its result to the view when it ends, though without the success callback.
        needUpdateUI = true
        Log.d(TAG, "call updateUI, data is null ? ${previewData == null}")
        if (previewData != null) {
            innerUpdateUI(needCallback)
        }
    }

    override fun scrollToPosition(posPercent: Float, smoothScroll: Boolean) {
        view.scrollToPosition(posPercent, smoothScroll)
    }

    override fun scrollToPage(page: Int, smoothScroll: Boolean) {
        view.scrollToPage(page, smoothScroll)
    }

    override fun isSupportPageChange(): Boolean {
        return view.isSupportPageChange()
    }

    override fun getCurPage(): Int {
        return view.getCurPage()
    }

    override fun getTotalPage(): Int {
        return view.getTotalPage()
    }

    override fun getCurPosPercent(): Float {
        return view.getCurPosPercent()
    }

    override fun setIsSelfShareFile(selfShareFile: Boolean) {
        view?.setIsSelfShareFile(selfShareFile)
    }

    public fun refreshUI(orientation: Int) {
        view.refreshUI(orientation)
    }

    private fun innerUpdateUI(needCallback: Boolean) {
        // Clearing the flag before posting means a second call made before the UI task runs does
        // not post the data twice.
        if (needUpdateUI) {
            needUpdateUI = false
            MiteeUIThread.execute {
                // previewData is read when the UI task runs, not when it is posted, so a newer
                // load's result can be the one shown.
                view.setData(previewData!!)
                view.refreshUI(-1)
                if (needCallback) {
                    if (previewData == null) {
                        pCallback?.onLoadPreviewDataFail("preview data is null.")
                    } else {
                        pCallback?.onLoadPreviewDataSuccess(mFileData, previewData!!)
                    }
                }
            }
        }
    }

    private fun loadPreviewUrl() {
        val startTime = SystemClock.uptimeMillis()
        // The start callback fires on the caller's thread, while success or failure is reported
        // later from the IO thread.
        pCallback?.onLoadPreviewDataStart(mFileData)
        MiteeIOThread.execute {
            lock.withLock {
                // mFileData is read only when the task runs, so if it has been set to null by
                // then, nothing is loaded and no result callback follows the start callback.
                mFileData?.let {
                    previewData = getPreviewData(it, roomId)
                    Log.d(TAG, "getPreviewData cost ${SystemClock.uptimeMillis() - startTime}ms.")
                    Log.d(TAG, "fileData=$mFileData, pageSize=${previewData?.pageSize}")
                    Log.d(TAG, "getPreviewData=$previewData")
                    if (previewData == null) {
                        pCallback?.onLoadPreviewDataFail("preview data is null.")
                    } else {
                        pCallback?.onLoadPreviewDataSuccess(mFileData, previewData!!)
                    }
                    Log.d(TAG, "after load prev data, needUpdateUI=$needUpdateUI")
                    // The success callback was already sent above, so the UI update here is posted
                    // with needCallback set to false.
                    if (needUpdateUI) {
                        innerUpdateUI(false)
                    }
                }
            }
        }
    }

    /**
     * Only image and video preview info is converted. For any other result, only fileKey and
     * fileName are set and the other fields keep their defaults. For example, an image info with
     * three URLs for a document file name gives pageSize 3, a copied URL list and category DOC.
     */
    private fun getPreviewData(fileData: FileData, roomId: String): FilePreviewData {
        val filePreviewData = CloudManagerFactory.getCloudManager().getFilePreviewInfo(fileData, roomId)
        val data = FilePreviewData()
        data.fileKey = fileData.file_key
        data.fileName = fileData.fileName
        if (filePreviewData is FilePreviewImageInfo) {
            var pageSize = if (filePreviewData.imgUrlList != null) filePreviewData.imgUrlList!!.size else 0
            Log.d(TAG, "impl getPreviewData pageSize = $pageSize")
            data.pageSize = pageSize
            if (pageSize > 0) {
                // Copies the URL list, so the result does not share the list object returned by
                // the cloud manager.
                val url = ArrayList<String>(filePreviewData.imgUrlList)
                data.previewUrlList = url
            }
            // Records when the preview was loaded, as Date.toString text.
            data.updateTime = Date().toString()
            // The same image-style info is shown as DOC or IMAGE depending only on whether
            // FileUtils.isDoc matches the file name.
            if (FileUtils.isDoc(fileData.fileName)) {
                data.fileCategory = FileCategory.DOC
            } else data.fileCategory = FileCategory.IMAGE
        } else if (filePreviewData is FilePreviewVideoInfo) {
            // For a video, each play URL counts as a page, so two play URLs give pageSize 2.
            val pageSize = if (filePreviewData.playUrlList != null) filePreviewData.playUrlList!!.size else 0
            Log.d(TAG, "impl getFilePreviewVideoInfo pageSize = $pageSize")
            data.pageSize = pageSize
            if (pageSize > 0) {
                data.previewUrlList = ArrayList<String>(filePreviewData.playUrlList)
            }
            data.updateTime = Date().toString()
            data.fileCategory = FileCategory.VIDEO
            data.thumbnailUrl = fileData.cover

            // Metadata is optional. Without it, duration, width and height keep the defaults of
            // FilePreviewData.
            val fileMetaData: FileMetaData? = fileData.mFileMetaData
            fileMetaData?.let {
                Log.e("TAG", "fileData.cover = ${JSON.toJSONString(it)}")
                data.videoDuration = (it.duration.toLong())
                data.videoWidth = it.width
                data.videoHeight = it.height
            }
        }
        return data
    }

    private fun getFileFormat(fileData: FileData): String {
        return FormatEnum.getFormat(fileData.suffix).type
    }

    fun setItemClickListener(listener: DocItemClickListener) {
        view.setItemClickListener(listener)
    }

    override fun resume() {
        view.onResume()
    }

    override fun pause() {
        view.onPause()
    }

    override fun destroy() {
        // Stops the view the same way stopPlayer does. A background load that is already running
        // is not cancelled here.
        destroyed = true
        view.onStop()
    }

    override fun stopPlayer() {
        view.onStop()
    }

    public fun getMediaControlView(): MediaControlView? {
        return view.getMediaControlView()
    }

    fun seekTo(position: Int) {
        view.seekTo(position)
    }

    public fun updatePlayState(playState: Int) {
        view?.updatePlayState(playState)
    }

    fun getData(): List<PreviewItemData>? {
        return view?.getData()
    }

    fun resetScaleState(start: Int) {
        view!!.resetScaleState(start)
    }

    /**
     * Returns true if either field is set, so preview data from an earlier file still counts after
     * setFileData(null).
     */
    fun hasFileDate(): Boolean {
        return mFileData != null || previewData != null
    }
}
