/*
 * Coordinates cloud file work for the signed-in user by sharing one PreCreateHelper across the
 * upload, download, delete and rename helpers, then routing list, search, sync, delete and
 * task-control requests to them. Most of that work runs on MiteeIOThread, and listener results are
 * posted back through MiteeUIThread. A login event triggers personal-space creation and a
 * per-category server check, and logout clears the stored net status. A network reconnect
 * schedules a token refresh, and a forced refresh runs every 30 minutes on a private executor
 * until onDestroy. Files in UPLOADING state are collected into the companion's uploadMap, keyed by
 * encoded file name, and the whole map is handed to FileUploadHelper.
 */
package com.selsarix.miitee.cloud

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.alibaba.fastjson.JSON
import com.selsarix.miitee.cloud.ICloudManager.OnRequestResultListener
import com.selsarix.miitee.data.cloud.FileCategory
import com.selsarix.miitee.data.cloud.FileData
import com.selsarix.miitee.data.cloud.FileSyncState
import com.selsarix.miitee.data.preview.FilePreviewInfo
import com.selsarix.miitee.event.NetworkEvent
import com.selsarix.miitee.util.doc.DocumentUtil
import com.selsarix.miitee.util.doc.FormatEnum
import com.selsarix.mitee.http.utils.MiteeIOThread
import com.selsarix.mitee.http.utils.MiteeUIThread
import com.selsarix.mitee.user.UserGlobal
import com.selsarix.mitee.user.UserInfoHelper
import com.selsarix.mitee.user.event.MiteeUserChangeEvent
import com.efs.sdk.base.core.util.NetworkUtil
import com.tencent.cos.xml.transfer.TransferState
import java.net.URLEncoder
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedList
import java.util.Locale
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 云端功能管理提供类
 */
class TencentCloudManager: ICloudManager {
    companion object {
        private const val TAG : String = "SmartCloud"
        /**
         * 上传队列
         */
        internal val uploadMap: MutableMap<String, FileData> = HashMap()
    }

    private val mContext = UserGlobal.appContext
    /**
     * Set to true on login and to false on logout. Within this class it is read only by the log
     * line in notifyUserChangedRunnable.
     */
    private val mGetAllData = AtomicBoolean(false)

    /**
     * The same instance is given to the download helper, the upload helper and both refresh
     * runnables. Its netDiskActiveStatus decides whether user-change and sync work proceed.
     */
    private var mPreCreateHelper: PreCreateHelper? = null

    /**
     * 上传帮助类
     */
    private val mFileUploadHelper: FileUploadHelper

    /**
     * 下载帮助类
     */
    private val mFileDownloadHelper: FileDownloadHelper

    /**
     * 删除帮助类
     */
    private val  mFileDelHelper: FileDelHelper

    /**
     * 更新文件名
     */
    private val mFileUpdateHelper: FileUpdateHelper

    /**
     * Four core threads. In this class, forceRefreshTokenTask is the only task scheduled on it.
     */
    private val mScheduledThreadPoolExecutor = ScheduledThreadPoolExecutor(4)

    /**
     * Filled once in init with the extensions of every FormatEnum except UNKNOWN and EXCEL.
     */
    private val supportDocFormatList = mutableListOf<String>()

    /**
     * Built with true and scheduled every 30 minutes. onDestroy removes it before shutting the
     * executor down.
     */
    private val forceRefreshTokenTask : RefreshTokenRunnable

    /**
     * Built with false and run on MiteeIOThread 3000 ms after a connected network event.
     */
    private val refreshTokenTask : RefreshTokenRunnable

    init {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // Created first because the download and upload helpers receive this instance right after,
        // through setPreCreateHeleper.
        mPreCreateHelper = PreCreateHelper(mContext)
        mFileDownloadHelper = FileDownloadHelper(mContext)
        mFileDownloadHelper.setPreCreateHeleper(mPreCreateHelper)

        mFileUploadHelper = FileUploadHelper()
        mFileUploadHelper.setPreCreateHeleper(mPreCreateHelper)

        mFileDelHelper = FileDelHelper()
        mFileUpdateHelper  = FileUpdateHelper()

        // If a user is already signed in at construction, the personal space is created on the IO
        // thread with the source tag "constructor". Otherwise creation waits for a
        // MiteeUserChangeEvent.
        if (UserInfoHelper.getMiteeUserInfo() != null) {
            //已登录时创建个人空间
            MiteeIOThread.execute {
                mPreCreateHelper?.createPersonalSpace(true, false, "constructor")
            }
        }

        forceRefreshTokenTask = RefreshTokenRunnable(mPreCreateHelper, true)
        refreshTokenTask = RefreshTokenRunnable(mPreCreateHelper, false)

        // The first forced refresh runs 30 minutes after construction, then every 30 minutes after
        // that.
        mScheduledThreadPoolExecutor.scheduleAtFixedRate(forceRefreshTokenTask, 30, 30, TimeUnit.MINUTES)

        FormatEnum.values().forEach {
           if (it != FormatEnum.UNKNOWN && it != FormatEnum.EXCEL) {
               supportDocFormatList.addAll(it.formats.toList())
           }
        }
        Log.e("ppp", "supportDocFormatList = $supportDocFormatList")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNetEvent(ev: NetworkEvent) {
        // Removing the pending task before queuing it again means repeated connect events leave
        // one refresh queued rather than several.
        if (NetworkUtil.isConnected(mContext)) {
            MiteeIOThread.removeTask(refreshTokenTask)
            MiteeIOThread.execute(3000, refreshTokenTask)
        }
    }

    /**
     * Does nothing unless netDiskActiveStatus is exactly true; both false and a null helper skip
     * it. When active, it queues personal-space creation and then asks FileSyncHelper2 to check
     * every FileCategory except CLOUD and UNKNOWN.
     */
    private val notifyUserChangedRunnable = Runnable {
        Log.d(TAG, " notifyUserChangedRunnable => " +
                "${mPreCreateHelper?.netDiskActiveStatus} getAllData = ${mGetAllData.get()}")

        if (mPreCreateHelper?.netDiskActiveStatus == true) {
            initCloud()
            //预创建成功之后，检测所有格式文件
            FileCategory.values().forEach {
                if (it != FileCategory.CLOUD && it != FileCategory.UNKNOWN) {
                    FileSyncHelper2.getInstance().checkFileFromDiffServer(it.category_name)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(userLoginEvent: MiteeUserChangeEvent?) {
        if (userLoginEvent != null) {
            Log.d(TAG, "on user changed, isLogin=${userLoginEvent.info != null}")
            // A non-null info means login, and null means logout. Both paths first drop any queued
            // notifyUserChangedRunnable, so only the latest login is processed.
            if (userLoginEvent.info != null) {
                mGetAllData.set(true)
                MiteeIOThread.removeTask(notifyUserChangedRunnable)
                MiteeIOThread.execute(notifyUserChangedRunnable)
            } else { //登出
                //清理本地缓存的状态
                mGetAllData.set(false)
                MiteeIOThread.removeTask(notifyUserChangedRunnable)
                mPreCreateHelper?.setNetStatusBean(null)
            }
        }
    }

    private fun initCloud() {
        Log.d(TAG," start init work, process = ")

        MiteeIOThread.execute {
            mPreCreateHelper?.createPersonalSpace(true, false, "notifyUserChangedRunnable")
        }
    }

    /**
     * 云端列表文件刷新
     * @param pageIndex 下个页码
     * @param pageSize 分页大小
     * @param listener Listener监听，结果回调类
     */
    override fun getAllFileListSync(
        pageIndex: Int,
        pageSize: Int,
        suffix: String,
        listener: OnRequestResultListener<List<FileData>?>?
    ){
        // The listener receives whatever onSuccess appended before getFileList returned. On
        // failure the listener still gets onSuccess with that list, and its hasNext value is not
        // passed on.
        val fileList: MutableList<FileData> = ArrayList()
        MiteeIOThread.execute {
            FileSyncHelper2.getInstance()
                .getFileList("", pageIndex, pageSize, suffix, object : FileSyncCallback2 {
                    override fun onSuccess(data: List<FileData>?, hasNext: Boolean) {
                        Log.e(TAG, "getAllFile success cate =  ,size = " + data?.size)
                        if (data != null) {
                            fileList.addAll(data)
                        }
                    }

                    override fun onFail(error: Throwable) {
                        Log.e(TAG, "getAllFile fail cate =  ,reason = " + error)
                    }
                })
            MiteeUIThread.execute {
                listener?.onSuccess(fileList, null)
            }
        }
    }

    override fun getFileList(
        fileCategory : String,
        pageIndex : Int,
        pageSize: Int,
        suffix: String,
        immediate: Boolean,
        listener: OnRequestResultListener<List<FileData>?>?) {

        // onStart fires on the caller's thread before any IO work is queued.
        listener?.onStart()

        MiteeIOThread.execute {
            FileSyncHelper2.getInstance()
                .getFileList(fileCategory, pageIndex, pageSize, suffix, object : FileSyncCallback2 {
                    override fun onSuccess(data: List<FileData>?, hasNext: Boolean) {
                        Log.d(TAG, "$fileCategory , onSuccess data size = ${data?.size?: 0}")
                        MiteeUIThread.execute {
                            // Each item is marked as the user's own file with a valid link. Its
                            // fileCategory is replaced by media_type, falling back to mimetype, in
                            // lowercase. For example, an empty media_type with the mimetype
                            // "VIDEO" gives "video".
                            val wrapData = LinkedList<FileData>()
                            data?.forEach {
                                it.isSelfFile = true
                                it.isInvalidFileLink = false
                                it.metaData?.let { meta ->
                                    var type = meta.media_type
                                    if (TextUtils.isEmpty(type)) {
                                        type = meta.mimetype
                                    }
                                    if (!TextUtils.isEmpty(type)) {
                                            it.fileCategory = type.lowercase(Locale.getDefault())
                                    }
                                }
                                Log.e(TAG, "--->" + JSON.toJSONString(it))
                                // 2：待上传
                                if (it.syncState != FileSyncState.UPLOADING) {
                                    wrapData.add(it)
                                    return@forEach
                                }
                                synchronized(TencentCloudManager::class.java) {
                                    uploadMap[CloudUtils.getEncodeStr(it.fileName)] = it
                                    if (uploadMap.size > 0) {
                                        mFileUploadHelper.uploadFiles(fileCategory, uploadMap, listener)

                                        val fileEvent = FileEvent()
                                        fileEvent.eventType = "start_upload"
                                        EventBus.getDefault().post(fileEvent)
                                    }
                                }
                            }

                            Log.d(TAG, "$fileCategory , filter end data size = ${wrapData.size}")
                            // Delivered on the UI thread with the filtered list. The second
                            // argument is null, so hasNext is not forwarded.
                            listener?.onSuccess(wrapData, null)
                        }
                    }

                    override fun onFail(error: Throwable) {
                        Log.d(TAG, "getFileListSync e = $error")
                        MiteeUIThread.execute{ listener?.onFail(error) }
                    }
                })
        }
    }

    /**
     * 触发同步任务
     */
    override fun startSync(dataList: List<FileData>, fileCategory: String, listener: OnRequestResultListener<List<FileData>?>?) {
        // immediate is true for every category except video. forceDownload is false, so startSync
        // never starts downloads; it only queues uploads and renames.
        MiteeIOThread.execute {
            startFileSyncTask(dataList, fileCategory
                , FileCategory.VIDEO != FileCategory.getFileCategory(fileCategory), false, listener)
        }
    }

    /**
     * 云端列表关键字搜索
     * @param keyword 关键字
     * @param pageIndex 下个页码
     * @param callback Callback监听，结果回调类
     */
    override fun searchFile(
        fileCategory: String,
        keyword: String,
        pageIndex: Int,
        callback: ISearchFileCallback
    ) {
        MiteeIOThread.execute {
            FileSyncHelper2.getInstance().searchFile(fileCategory, keyword, pageIndex, callback)
        }
    }

    /**
     *  离线优先下载
     *  @param data 优先下载file数据
     *  @param listener Listener监听，结果回调类
     */
    override fun offerFileDownload(data: FileData?, listener: OnRequestResultListener<List<FileData>?>) {
        // A null item fails at once on the caller's thread, without queuing any work.
        if (data == null) {
            listener.onFail(Exception("data is null"))
            return
        }
        val dataList: MutableList<FileData> = ArrayList()
        dataList.add(data)
        // The file is marked as the download priority before the task is queued. Both immediate
        // and forceDownload are true, so an item in DOWNLOADING state is downloaded.
        mFileDownloadHelper?.setDownloadPriorityTask(data.fileId)
        MiteeIOThread.execute{ startFileSyncTask(dataList, data.fileCategory, true, true, listener) }
    }

    /**
     *  文件下载上传任务；启动任务
     *
     *  @param dataList 待上传下载file数据列表
     *  @param cate：文件格式
     *  @param listener Listener监听，结果回调类
     */
    private fun startFileSyncTask(
        dataList: List<FileData>,
        cate: String,
        immediate: Boolean,
        forceDownload: Boolean,
        listener: OnRequestResultListener<List<FileData>?>?) {

        Log.d(TAG, "$cate start startSyncTask ,immediate = $immediate")
        Log.d(TAG, "$cate dataList size = ${dataList?.size?: 0}")
        Log.d(TAG, "cos = ${mPreCreateHelper?.cosXmlService} ," +
                "bucket = ${mPreCreateHelper?.bucketInfo}")

        MiteeIOThread.execute {
            // Only an explicit false stops here. A null helper lets the work continue.
            if (mPreCreateHelper?.netDiskActiveStatus == false) {
                Log.d(TAG, "The user has not activated the function")
                return@execute
            }
            if (dataList == null || dataList.isEmpty()) return@execute
            // Runs before any transfer is started for this batch.
            mPreCreateHelper?.checkPreCondition("startSyncTask & $cate")
            synchronized(TencentCloudManager::class.java) {
                dataList.forEach {
                    Log.d(TAG, it.file_key + ",data.title = ${it.title},data.filename = ${it.fileName}" +
                            " ,state = ${it.syncState} .forceDownload = $forceDownload")

                    // The three state checks are independent, and each one acts only on items in
                    // its own sync state.
                    if (it.syncState == FileSyncState.UPLOADING) {
                        uploadMap[CloudUtils.getEncodeStr(it.fileName)] = it
                    }

                    if (forceDownload && it.syncState == FileSyncState.DOWNLOADING) {
                        mFileDownloadHelper.downloadFile(it, immediate, listener)
                    }

                    if (it.syncState == FileSyncState.MODIFYFILENAME) {
                        // MODIFYFILENAME pushes the name to updateFileName. URL entries use title, all
                        // others use fileName.
                        val fileName = if (it.getFileCategory() == FileCategory.URL) {
                            it.title
                        } else {
                            it.fileName
                        }
                        // The rename passes a null listener, so its result is not reported to this
                        // method's caller.
                        updateFileName(it, fileName, null)
                    }

                }

                Log.d(TAG, "$cate ,upload size = ${uploadMap.size}")

                //开始上传
                if (mContext != null && uploadMap.size > 0) {
                    val fileEvent = FileEvent()
                    fileEvent.eventType = "start_upload"
                    EventBus.getDefault().post(fileEvent)
                    mFileUploadHelper?.uploadFiles(cate, uploadMap, listener)
                }
            }
        }
    }

    /**
     * Removes items whose non-empty fileName resolves to a format that FormatEnum.contains
     * rejects. Items with an empty name are kept.
     */
    private fun delUnsupportedDocData(data: MutableList<FileData>?) {
        if (data == null) return
        val iterator = data.iterator()
        while (iterator.hasNext()) {
            val it = iterator.next()
            if (!TextUtils.isEmpty(it.fileName) && !FormatEnum.contains(
                    FormatEnum.getFormat(DocumentUtil.getFileType(it.fileName)).type)
            ) {
                Log.d(TAG, "unsupported ================> ")
                iterator.remove()
            }
        }
    }


    override fun preDownloadSignedUrl(cosPath: String): String {
        return if (mFileDownloadHelper != null) {
            mFileDownloadHelper.preDownloadSignedUrl(cosPath)
        } else ""
    }

    /**
     *  获取预览地址
     *
     *  @param fileData 待预览文件数据
     *  @param roomId：房间id
     */
    override fun getFilePreviewInfo(fileData: FileData, roomId: String): FilePreviewInfo? {
        return mFileDownloadHelper?.getFilePreviewInfo(fileData, roomId)
    }

    override fun updateFileName(
        data: FileData,
        name: String,
        listener: OnRequestResultListener<FileData>?
    ) {
        // Called by outside callers and by startFileSyncTask for items in MODIFYFILENAME state.
        mFileUpdateHelper.updateFileName(data, name, listener)
    }

    /**
     * 批量删除文件
     * @param dataList 待删除的文件数据集合
     * @param listener Listener监听，结果回调类
     */
    override fun delFiles(dataList: List<FileData>, listener: OnRequestResultListener<String>) {

        Log.d(TAG, "start delete files size = ${dataList.size}")
        MiteeIOThread.execute {
            //批量删除
            val filterFileKeys: List<String> = filterKeys(dataList)
            val params: MutableMap<String, Any> = HashMap()
            params["file_keys"] = filterFileKeys
            //取消当前下载任务
            mFileDownloadHelper?.cancelDownloadTask(filterFileKeys)
            //取消当前上传任务
            mFileUploadHelper?.cancelUploadTask(filterFileKeys)
            //删除文件
            mFileDelHelper.deleteFiles(dataList, params, listener)
        }
    }

    /**
     * 批量删除文件
     * @param keys 待删除的文件keys
     * @param fileCategory 文件的格式
     * @param listener Listener监听，结果回调类
     */
    override fun delFiles(keys: List<String>, fileCategory: String, listener: OnRequestResultListener<String>) {
        // Unlike the list overload, this one runs on the caller's thread, adds file_category to
        // the request, and passes no FileData list to deleteFiles.
        val params: MutableMap<String, Any> = HashMap()
        params["file_keys"] = keys
        params["file_category"] = fileCategory
        mFileDownloadHelper?.cancelDownloadTask(keys)
        mFileUploadHelper?.cancelUploadTask(keys)
        mFileDelHelper.deleteFiles(null, params, listener)
    }

    /**
     *  设置文件优先下载任务
     */
    override fun setDownloadPriorityTask(fileId: String) {
        mFileDownloadHelper?.setDownloadPriorityTask(fileId)
    }

    /**
     * Uses file_key when it is present. Otherwise it URL-encodes fileName as UTF-8 and turns "+"
     * into "%20", so "my report.pdf" becomes "my%20report.pdf". Items with neither value, or whose
     * encoding throws, are skipped.
     */
    private fun filterKeys(data: List<FileData>): List<String> {
        val keys: MutableList<String> = ArrayList()
        for (item in data) {
            if (!TextUtils.isEmpty(item.file_key)) {
                keys.add(item.file_key)
            } else if (!TextUtils.isEmpty(item.fileName)) {
                try {
                    val encodeditemTitle = URLEncoder.encode(item.fileName, "utf-8")
                    val key = encodeditemTitle.replace("\\+".toRegex(), "%20")
                    keys.add(key)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        Log.d(TAG, "delfiles keys = $keys")
        return keys
    }

    override fun onPause(key: String) {
        // The key goes to both helpers, so the same call pauses an upload or a download.
        mFileDownloadHelper?.onPauseTask(key)
        mFileUploadHelper?.onPauseTask(key)
    }

    override fun onResume(key: String) {
        mFileDownloadHelper?.onResumeTask(key)
        mFileUploadHelper?.onResumeTask(key)
    }

    /**
     *  取消文件上传或者下载任务
     */
    override fun onCancel(key: String) {
        // An empty key is rejected before either helper is touched.
        if (TextUtils.isEmpty(key)) {
            Log.e(TAG, "cancel task filed is null")
            return
        }
        if (mFileUploadHelper != null) {
            // Only the upload side is paused and then cancelled here; download tasks for the key
            // are left running.
            mFileUploadHelper.onPauseTask(key)
            mFileUploadHelper.onCancelTask(key)
            MiteeIOThread.execute{
                try {
                    // The record is looked up by file id, and its encoded name is removed from
                    // uploadMap. A "cancel" event is posted with state IN_PROGRESS. Any exception,
                    // such as a missing record, is printed and ignored.
                    val file = FileDBManager.getInstance().getFileDataByFileId(key)
                    uploadMap.remove(CloudUtils.getEncodeStr(file.fileName))
                    val event = FileEvent()
                    event.fileData = file
                    event.state = TransferState.IN_PROGRESS
                    event.eventType = "cancel"
                    event.mFileCategory = file.getFileCategory()
                    event.key = key
                    EventBus.getDefault().post(event)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     *  暂停上传或下载任务
     */
    override fun onPauseAllTask() {
        mFileDownloadHelper?.onPauseAllTask()
        mFileUploadHelper?.onPauseAllTask()
    }

    /**
     *  恢复上传或下载任务
     */
    override fun onResumeAllTask() {
        mFileDownloadHelper?.onResumeAllDownloadTask()
        mFileUploadHelper?.onResumeAllUploadTask()
    }

    /**
     *  取消所有上传和下载任务
     */
    override fun onCancelAllTask() {
        mFileUploadHelper?.onCancelAllTask()
        mFileDownloadHelper?.onCancelAllTask()
    }

    /**
     *  取消并清理上传和下载任务
     */
    override fun clear() {
        // Tasks are cancelled before the helpers are cleared.
        onCancelAllTask()
        mFileUploadHelper?.clear()
        mFileDownloadHelper?.clear()
    }

    override fun onDestroy() {
        // After this the instance receives no more events. shutdownNow ends the executor for good,
        // so the periodic refresh cannot restart.
        EventBus.getDefault().unregister(this)
        try {
            // The periodic refresh is removed and the executor is shut down.
            mScheduledThreadPoolExecutor.remove(forceRefreshTokenTask)
            mScheduledThreadPoolExecutor.shutdownNow()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 获取当前上传队列
     */
    override fun getUploadFileList(): List<FileData?>? {
        // Returns a new list of the map's current values. An empty map gives an empty list, never
        // null.
        val fileList: MutableList<FileData?> = ArrayList()
        if (!uploadMap.isEmpty()) {
            for ((_, value) in uploadMap) {
                fileList.add(value)
            }
        }
        return fileList
    }
}
