/*
 * Coordinates a cloud file screen made of a top bar, a content list, a bottom decorator and an
 * empty view, each driven by its own presenter that calls back into this object as its host.
 * Construction copies a CloudConfig, registers a file-picker result handler and an EventBus
 * subscriber, builds three stacked FrameLayout slots and requests the first page. Lists arrive
 * either from FileViewModel LiveData through dataObserver or from the cloud manager's search
 * through a 500 ms debounced runnable, and both paths end in the content presenter's setData.
 * Picked files are written to the local database and synced, while an upload-completed FileEvent
 * inserts its file into the list. onDestroy must be called to drop the EventBus registration.
 */
package com.selsarix.miitee.homepage.newcloud

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.FrameLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.selsarix.miitee.R
import com.selsarix.miitee.cloud.CloudManagerFactory
import com.selsarix.miitee.cloud.DocumentConfig
import com.selsarix.miitee.cloud.FileDBManager
import com.selsarix.miitee.cloud.FileDataMaker
import com.selsarix.miitee.cloud.FileEvent
import com.selsarix.miitee.cloud.ICloudManager
import com.selsarix.miitee.cloud.ISearchFileCallback
import com.selsarix.miitee.cloud.ListUtil
import com.selsarix.miitee.cloud.source.MiteeDocSourceSelectDialog
import com.selsarix.miitee.data.cloud.FileCategory
import com.selsarix.miitee.data.cloud.FileData
import com.selsarix.miitee.data.cloud.FileSyncState
import com.selsarix.miitee.dialog.fragment.TransferListDialog
import com.selsarix.miitee.homepage.cloud.DocumentSourceDialogFragment
import com.selsarix.miitee.homepage.cloud.FileChooseUtils
import com.selsarix.miitee.homepage.cloud.FileViewModel
import com.selsarix.miitee.homepage.cloud.ShareUriTool
import com.selsarix.miitee.search.FileSearchActivity
import com.selsarix.miitee.util.ToastUtils
import com.selsarix.miitee.util.UI
import com.selsarix.miitee.util.doc.DocumentUtil
import com.selsarix.miitee.util.doc.FormatEnum
import com.selsarix.mitee.http.data.room.BaseFileData
import com.selsarix.mitee.http.utils.MiteeIOThread
import com.selsarix.mitee.http.utils.MiteeUIThread
import com.tencent.cos.xml.transfer.TransferState
import java.io.File
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode


/**
 * Log tag shared by this file and CloudEmptyPresenter.
 */
const val TAG = "MiteeCloud"

/**
 * Page size of 50 items; forceRefreshData passes the same number as a literal.
 */
const val LOAD_PAGE_SIZE: Int = 50

class CloudPresenter : ICloudPresenter {

    private var disable: Boolean = false
    /**
     * Host activity. It is null when the Fragment constructor runs while the fragment has no
     * activity; then no layouts or sub-presenters are built and the null-safe calls do nothing.
     */
    internal var context: FragmentActivity? = null

    private var config: CloudConfig? = null
    /**
     * Copies of the CloudConfig display flags, applied to the content presenter in initPresenter.
     */
    private var showSelectBtn: Boolean = true
    private var showCreator: Boolean = true
    private var showDate: Boolean = true
    /**
     * Tracks edit mode so openEditMode and exitEditMode notify the top and decorator presenters
     * only on an actual change.
     */
    private var isEditMode: Boolean = false

    /**
     * Created in initPresenter; its action launches the system picker through launch.
     */
    private var sourceSelectDialog: MiteeDocSourceSelectDialog? = null
    private var transferDialog: TransferListDialog? = null
    /**
     * Picker result launcher. It stays null if registration in registerCallback failed, and then
     * the picker is never opened.
     */
    private var launch: ActivityResultLauncher<Intent>? = null

    /**
     * Root container with three slots: topLayout at the top, contentLayout below it with a top
     * margin, and decoratorLayout pinned to the bottom.
     */
    private var rootLayout: FrameLayout? = null
    private var topLayout: FrameLayout? = null
    private var contentLayout: FrameLayout? = null
    private var decoratorLayout: FrameLayout? = null
    /**
     * View placed into contentLayout when the list is empty. It is taken from emptyPresenter
     * unless replaced by setEmptyLayout or setEmptyPresenter.
     */
    private var emptyLayout: View? = null
    /**
     * FileViewModel scoped to the fragment or activity given to the constructor; it supplies the
     * paging state (curPageIndex, hasMore) and the list LiveData.
     */
    private var viewModel: FileViewModel? = null

    /**
     * Extension filter passed to getFileList. When it is non-empty, deleting the last item keeps
     * the content view instead of switching to the empty view.
     */
    internal var fileExts: String = ""
    /**
     * Category used for loading, inline search and FileSearchActivity, taken from the config.
     */
    internal var fileCategory: FileCategory = FileCategory.DOC
    private var blackExtsList: MutableList<String> = ArrayList()
    /**
     * Decides whether forceRefreshData loads anything and is passed to the top bar's setEmpty.
     * Only the constructors and setMode change it.
     */
    private var scene: CloudScene = CloudScene.NETDISK

    /**
     * Written by startSearch on the caller's thread and read by searchRunnable on the IO thread,
     * which is why it is volatile.
     */
    @Volatile
    internal var keyword: String = ""

    /**
     * Keyword of the last successful search. searchRunnable skips its run while keyword still
     * equals this value, so clearing it to empty forces the next run to search again.
     */
    @Volatile
    internal var lastKeyword: String = ""

    /**
     * Debounced search body queued by startSearch. It searches the current category from page 0
     * only and marks every hit as a valid own file. Then, on the UI thread, it stops the loading
     * indicator, replaces the list and resizes the top bar for results. Example: typing "ab" right
     * after "a" drops the pending run, so a single search for "ab" fires 500 ms later.
     */
    private val searchRunnable = Runnable {
        Log.e(
            "MiteeSearch",
            "search keyword = $keyword ,lastKeyword = $lastKeyword"
        )
        // Skips a repeat run for a keyword that already succeeded.
        if (TextUtils.equals(keyword, lastKeyword)) {
            return@Runnable
        }
        CloudManagerFactory.getCloudManager()
            .searchFile(
                fileCategory.category_name,
                keyword,
                0,
                object : ISearchFileCallback {
                    override fun onSuccess(list: List<FileData>, total: Int, hasNext: Boolean) {
                        Log.e("MiteeSearch", "search ret = ${list.size}")
                        // Recorded before the UI update so a later run with the same keyword is
                        // skipped.
                        lastKeyword = keyword
                        MiteeUIThread.execute {
                            val newList: MutableList<FileData> = ArrayList()
                            if (!ListUtil.isEmpty(list)) {
                                list.forEach {
                                    it.isInvalidFileLink = false
                                    it.isSelfFile = true
                                    newList.add(it)
                                }
                            }
                            contentPrensenter?.onLoadingFinish()
                            contentPrensenter?.setData(newList)

                            showSearchResultView(newList.size)
                        }
                    }


                    // On failure only the loading indicator stops; the previous list stays
                    // visible.
                    override fun onFail(error: Throwable) {
                        Log.e("MiteeSearch", "Search Fail : $error")
                        MiteeUIThread.execute {
                            contentPrensenter?.onLoadingFinish()
                        }
                    }

                })
    }

    /**
     * Both constructors copy the same CloudConfig fields before initPresenter, which reads them.
     * Here the activity comes from the fragment, while the view model is scoped to the fragment
     * itself.
     */
    constructor(ctx: Fragment, config: CloudConfig = CloudConfig()) {
        viewModel = ViewModelProvider(ctx).get(FileViewModel::class.java)
        this.fileCategory = config.fileCategory
        this.scene = config.scene
        this.context = ctx.activity
        this.config = config
        this.showSelectBtn = config.showSelectBtn
        this.showCreator = config.showCreator
        this.showDate = config.showDate
        initPresenter()
    }

    /**
     * Same setup, with the view model scoped to the activity.
     */
    constructor(ctx: FragmentActivity, config: CloudConfig = CloudConfig()) {
        Log.e("MiteeCloud", "init viewmode = $viewModel")
        viewModel = ViewModelProvider(ctx).get(FileViewModel::class.java)

        this.fileCategory = config.fileCategory
        this.scene = config.scene
        this.context = ctx
        this.config = config
        this.showSelectBtn = config.showSelectBtn
        this.showCreator = config.showCreator
        this.showDate = config.showDate

        initPresenter()
    }


    /**
     * Set only through setCallback, which also hands it to the content presenter.
     */
    private var callback: OnCloudOpCallback? = null

    /**
     * Forwards back presses to the callback only when both the activity and the callback exist.
     */
    override fun onBackPressed() {
        if (context != null && callback != null) {
            callback?.onBackPressed(context!!)
        }

    }

    companion object {
        /** The file a picked content Uri names, as the picker result reads it. */
        fun getFilePathByUri(uri: Uri, context: Context?): String? =
            DocumentSourceDialogFragment.getFileFromContentUri(uri, context)
    }

    /**
     * Host hooks for back presses, item and select clicks (routed through the content presenter in
     * setCallback), and each list delivered to dataObserver.
     */
    interface OnCloudOpCallback {
        fun onBackPressed(context: Context)

        fun onItemClick(data: BaseFileData)

        fun onSelectClick(data: FileData)

        fun onDataChanged(dataList: List<FileData>)
    }

    /**
     * EventBus subscriber on the main thread, registered in initPresenter and removed in
     * onDestroy. A cancelled or started upload refreshes the transfer count. A completed upload
     * refreshes the count and inserts its FileData into the list when one is attached.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(ev: FileEvent) {
        if (ev.eventType == "cancel" || ev.eventType == "start_upload") {
            updateTransferListCount()
        }
        if (ev.isUploadMode && ev.state == TransferState.COMPLETED) {
            updateTransferListCount()
            val fileData = ev.fileData
            if (fileData != null) {
                Log.e("APPA", " insert data = $fileData,hash = ${System.identityHashCode(ev)}")
                contentPrensenter?.insertFileData(mutableListOf(fileData))
            }
        }
    }


    /**
     * Registers the picker result handler on the activity. Registering after the activity has
     * reached STARTED throws, which is why initPresenter wraps this call; the log records the
     * lifecycle state. The handler turns the returned Uri into a local path. It then adds
     * supported documents as DOC and other files as IMAGE or VIDEO by MIME type, and shows a toast
     * for anything else.
     */
    private fun registerCallback() {
        Log.e("MiteeCloud", "register = ${context?.lifecycle?.currentState}")
        if (context != null) {
            launch = context!!.registerForActivityResult(
                ActivityResultContracts.StartActivityForResult()
            ) { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    if (result.data?.data != null) {
                        Log.i("MiteeCloud", "onActivityResult uri: " + result.data?.dataString)
                        val uri: Uri? = result.data?.data
                        if (uri != null) {
                            var path: String? = null
                            // Content Uris resolve through three fallbacks in order: the
                            // content-Uri lookup, then ShareUriTool, then the raw Uri path.
                            if (TextUtils.equals(uri.scheme, "content")) {
                                path = DocumentSourceDialogFragment.getFileFromContentUri(
                                    uri,
                                    context
                                )
                                Log.d("MiteeCloud", "compat path = $path")
                                if (TextUtils.isEmpty(path)) {
                                    path = ShareUriTool.parseContentPath(context, uri)
                                    Log.d("MiteeCloud", "compat parseContentPath = $path")
                                }
                                if (TextUtils.isEmpty(path)) {
                                    path = uri.path
                                }
                            } else {
                                // Other schemes go through FileChooseUtils. A failure there leaves
                                // path null, which ends in the error-file toast.
                                try {
                                    path = FileChooseUtils.getPath(
                                        context,
                                        result.data?.data
                                    )
                                    Log.d("MiteeCloud", "raw path = $path")
                                } catch (e: java.lang.Exception) {
                                    e.printStackTrace()
                                }
                            }
                            Log.d("MiteeCloud", "onActivityResult path: $path")
                            if (!TextUtils.isEmpty(path)) {
                                val file = File(path)
                                if (file.exists()) {
                                    val fileType = DocumentUtil.getFileType(path)
                                    // Formats listed in DocumentConfig.SUPPORT_FORMATS pass
                                    // through checkFilePath and are added as documents.
                                    if (DocumentConfig.SUPPORT_FORMATS.contains(
                                            FormatEnum.getFormat(
                                                fileType
                                            )
                                        )
                                    ) {
                                        DocumentSourceDialogFragment.checkFilePath(context, file)
                                        addFile(path, FileCategory.DOC)
                                    } else {
                                        // Everything else is classified on the IO thread by the
                                        // MIME type of its lowercased extension. Example: mp4 maps
                                        // to video/mp4 and is added as VIDEO. An unknown extension
                                        // gives null, which becomes an empty string and ends in
                                        // the unsupported-format toast.
                                        MiteeIOThread.execute {
                                            val fileType1 = DocumentUtil.getFileType(path)
                                            var mime = MimeTypeMap.getSingleton()
                                                .getMimeTypeFromExtension(fileType1?.lowercase(Locale.getDefault()))
                                            mime = if (mime == null) "" else mime
                                            Log.e(
                                                "MiteeCloud",
                                                "path =$path ext = ${fileType1}mime = $mime"
                                            )
                                            if (mime.startsWith("image/")) {
                                                addFile(path, FileCategory.IMAGE)
                                            } else if (mime.startsWith("video/")) {
                                                addFile(path, FileCategory.VIDEO)
                                            } else {
                                                ToastUtils.getInstance()
                                                    .showGlobalLong(context!!.getString(R.string.miitee_unsupport_format))
                                            }
                                        }
                                    }
                                } else {
                                    ToastUtils.getInstance()
                                        .showGlobalLong(context!!.getString(R.string.miitee_file_noexist))
                                }
                            } else {
                                ToastUtils.getInstance()
                                    .showGlobalLong(context!!.getString(R.string.miitee_error_file))
                            }
                        }
                    }
                }
            }
        }
    }

    override fun setContentPadding(left: Int, top: Int, right: Int, bottom: Int) {
        contentPrensenter?.setPadding(left, top, right, bottom)
    }


    /**
     * Content list presenter, replaceable through setContentPresenter.
     */
    internal var contentPrensenter: IContentPrensenter? = null

    private var decoratorPresenter: IDecoratorPresenter? = null

    internal var emptyPresenter: CloudEmptyPresenter? = null

    internal var topPresenter: ICloudTopPresenter? = null

    /**
     * Builds a FileData for the file on an IO coroutine, stores it in the local database, then
     * starts its sync on the main thread. Only DOC, IMAGE and VIDEO produce data; other
     * categories, missing paths and directories add nothing. Any exception is printed and dropped.
     * The visible list is not touched here; onEvent is where a completed upload gets inserted.
     */
    internal fun addFile(filePath: String?, fileCategory: FileCategory) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val file = File(filePath)
                if (file.exists() && file.isFile) {
                    var data: FileData? = null
                    if (fileCategory == FileCategory.DOC) {
                        data = FileDataMaker.createDocFileData(file, "");
                    } else if (fileCategory == FileCategory.IMAGE) {
                        data = FileDataMaker.createImageFileData(filePath);
                    } else if (fileCategory == FileCategory.VIDEO) {
                        data = FileDataMaker.createVideoFileData(filePath);
                    }
                    data ?: return@launch
                    // syncState is set before the row is written, so the stored record already
                    // carries UPLOADING when startSync picks it up.
                    data.syncState = FileSyncState.UPLOADING
                    Log.d("MiteeCloud", "call add file : $data")
                    FileDBManager.getInstance().addFileData(data)
                    // Sync starts only after the database write has returned, and the listener
                    // ignores uploadFinish.
                    GlobalScope.launch(Dispatchers.Main) {
                        CloudManagerFactory.getCloudManager()
                            .startSync(
                                mutableListOf(data),
                                data.fileCategory,
                                object : SimpleCloudListenerImpl() {
                                    override fun uploadFinish(fileData: MutableList<FileData>?) {}
                                }
                            )
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    /**
     * Debounces search: any queued run is cancelled and a new one is scheduled 500 ms out, so only
     * the last keyword set within that window is searched.
     */
    override fun startSearch(keyword: String) {
        this.keyword = keyword
        Log.e("MiteeSearch", "startSearch keyword = $keyword")
        MiteeIOThread.removeTask(searchRunnable)
        MiteeIOThread.execute(500, searchRunnable)
    }

    /**
     * Reads the cloud manager's upload list on the UI thread and shows its size in the top bar.
     */
    private fun updateTransferListCount() {
        MiteeUIThread.execute {
            val list = CloudManagerFactory.getCloudManager()
                .uploadFileList
            Log.e("AOP", "updateTransferListCount = $list")
            topPresenter?.updateTransferCount(list.size)
        }

    }

    /**
     * Runs setup in this order: picker registration, then EventBus registration (guarded against
     * registering twice), then, when an activity exists, the layout slots and default presenters,
     * each hosted by this object. After that it fills the slots, requests the first page, passes
     * the scene and transfer count to the top bar, and prepares the empty view and picker dialog.
     * The presenters must exist before buildBlock and refreshData, which ask them for views and
     * search mode.
     */
    private fun initPresenter() {
        try {
            registerCallback()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            Log.e("MiteeCloud", "registerCallback e= $e")
        }
        for (format in FormatEnum.EXCEL.formats) {
            blackExtsList.add(format)
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        if (context != null) {
            rootLayout = FrameLayout(context!!)
            topLayout = FrameLayout(context!!)
            contentLayout = FrameLayout(context!!)
            decoratorLayout = FrameLayout(context!!)

            // 内容区域位于顶部栏下方
            val topHeight = UI.getDp(128) - UI.getDp(36)

            // The top bar wraps its height while the
            // content fills the rest below topHeight.
            rootLayout?.addView(topLayout, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))

            // This margin uses the same 92 (128 minus 36) that showSearchResultView applies
            // outside search mode.
            rootLayout?.addView(contentLayout, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT).apply {
                topMargin = topHeight
            })

            // The decorator slot wraps its height and sits at the bottom, drawn over the content
            // slot.
            rootLayout?.addView(decoratorLayout, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))

            topPresenter = CloudTopPresenter(context!!)


            contentPrensenter = ContentPrensenter(context!!)

            decoratorPresenter = DecoratorPresenter(context!!)

            emptyPresenter = CloudEmptyPresenter(context!!)
            // Pulling the empty view reloads page 0 with the loading indicator and bypasses search
            // mode.
            emptyPresenter?.listener = (object : CloudRefreshListener{
                override fun onRefreshClick() {
                    forceRefreshData(true,0)
                }
            })

            // Defaults pushed to the content list: no bottom inset, the config's display flags,
            // style and multi-select setting, and a fixed select icon.
            contentPrensenter?.setBottomHeight(0)

            contentPrensenter?.setShowCreator(showCreator)

            contentPrensenter?.setShowDate(showDate)

            contentPrensenter?.setShowSelectIcon(showSelectBtn)

            if (config != null && config?.style != null) {
                contentPrensenter?.setIconStyle(config!!.style!!)
            }

            if (config != null) {
                contentPrensenter?.enableMultiSelect(config!!.enableMultiSelect)
            }

            contentPrensenter?.setSelectIconRes(R.drawable.icon_cloud_push_to_tv)

            if (callback != null) {
                contentPrensenter?.setCallback(callback!!)
            }
            // Each presenter keeps this object as its host for calls back into it.
            topPresenter?.setHostPresenter(this)
            contentPrensenter?.setHostPresenter(this)
            decoratorPresenter?.setHostPresenter(this)
        }

        buildBlock()
        refreshData(true, 0)
        changMode(scene)
        updateTransferListCount()
        emptyLayout = emptyPresenter?.emptyLayout
        sourceSelectDialog = MiteeDocSourceSelectDialog {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.type = "application/*"
            if (launch != null) {
                launch?.launch(intent)
            }
        }

    }

    /**
     * Overrides the view shown when the list is empty. emptyPresenter is unchanged, so its
     * pull-to-refresh still belongs to its own layout.
     */
    override fun setEmptyLayout(view: View) {
        this.emptyLayout = view
    }

    /**
     * Forwards the scene to the top bar only; the stored scene used for loading changes only
     * through setMode.
     */
    override fun changMode(scene: CloudScene) {
        topPresenter?.changMode(scene)
    }

    override fun disableRefresh(disable: Boolean) {
        this.disable = disable
        contentPrensenter?.disableRefresh(disable)
    }

    override fun setTopBarBgColor(color: Int) {
        topPresenter?.getView()?.setBackgroundColor(color)
    }

    /**
     * Requests the page after the view model's current one; without a view model nothing happens.
     */
    override fun loadMoreData(showLoading: Boolean) {
        if (viewModel != null) {
            refreshData(showLoading, viewModel!!.curPageIndex + 1)
        }
    }

    override fun reset() {
        topPresenter?.reset()
    }

    override fun isSearchMode(): Boolean {
        return topPresenter?.isSearchMode() == true
    }

    override fun hideKeyboard() {
        topPresenter?.hideKeyboard()
    }


    /**
     * Loads a page from the view model whether or not search mode is on. It first clears
     * lastKeyword and cancels any pending search, so a stale search cannot overwrite this result
     * and the next search is not skipped. The work is posted to the UI thread, where
     * LiveData.observe must be called, and the results arrive in dataObserver. Only NETDISK and
     * NORMAL_MEETING load anything; the other scenes do nothing.
     */
    override fun forceRefreshData(showLoading: Boolean, pageIndex: Int) {
        lastKeyword = ""
        MiteeIOThread.removeTask(searchRunnable)
        MiteeUIThread.execute {
            context?.let {
                if (showLoading) {
                    contentPrensenter?.onLoadingStart()
                }
                when (scene) {
                    CloudScene.NETDISK, CloudScene.NORMAL_MEETING -> {
                        Log.e(
                            "MiteeCloud",
                            "viewModel hashcode = " + System.identityHashCode(viewModel)
                        )
                        val liveData = viewModel?.getFileList(
                            fileCategory,
                            pageIndex,
                            50,
                            fileExts,
                            showLoading,
                            true
                        )
                        liveData?.observe(it, dataObserver)
                    }
                    CloudScene.ORDER_MEETING -> {

                    }
                    CloudScene.SPEECH_MODE -> {

                    }

                }
            }
        }
    }


    /**
     * In search mode the current keyword is searched again; otherwise the page is loaded normally.
     */
    override fun refreshData(showLoading: Boolean, pageIndex: Int) {
        if (topPresenter?.isSearchMode() == true) {
            // Order matters. startSearch re-queues the current keyword and queues the runnable
            // 500 ms ahead. Clearing lastKeyword afterwards makes keyword and lastKeyword differ
            // when the runnable fires, so the current search is repeated instead of skipped.
            startSearch(keyword)
            lastKeyword = ""
        } else {
            forceRefreshData(showLoading, pageIndex)
        }
    }

    /**
     * Returns false when there is no view model, so paging stops.
     */
    override fun hasMoreData(): Boolean {
        return if (viewModel != null) {
            viewModel!!.hasMore
        } else {
            false
        }
    }

    /**
     * Last list delivered to dataObserver; selectAll uses its size as the total.
     */
    internal var dataList: MutableList<FileData>? = null

    /**
     * Handles each list from the view model on the UI thread. It stops both loading indicators,
     * leaves edit mode, clears every check mark, stores the list and notifies the callback,
     * catching its exceptions so the view still updates. A non-empty list goes to the top and
     * content presenters. An empty one only swaps in the empty view and leaves the presenters'
     * previous data in place.
     */
    val dataObserver = Observer<MutableList<FileData>> {
        MiteeUIThread.execute {
            Log.d("MiteeCloud", "size = " + it?.size)
            contentPrensenter?.onLoadingFinish()
            emptyPresenter?.onRefreshFinish()
            exitEditMode()
            filterData(it)
            dataList = it
            try {
                callback?.onDataChanged(it)
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("AndroidR", "e=$e")
            }
            if (!ListUtil.isEmpty(it)) {
                showEmpty(false)
                topPresenter?.setData(it)
                contentPrensenter?.setData(it)
            } else {
                showEmpty(true)
            }
        }
    }

    /**
     * Swaps the content slot's single child between the empty view and the list view, then tells
     * the top bar the scene and whether the list is empty. onShow wires the empty view's
     * pull-to-refresh the first time it is shown.
     */
    override fun showEmpty(isEmpty: Boolean) {
        contentLayout?.removeAllViews()
        if (isEmpty) {
            contentLayout?.addView(emptyLayout)
            emptyPresenter?.onShow()
        } else {
            contentLayout?.addView(contentPrensenter?.getView())
        }
        topPresenter?.setEmpty(scene, isEmpty)
    }

    /**
     * Clears isCheck in place on every item so a newly loaded list starts with nothing selected.
     */
    fun filterData(dataList: MutableList<FileData>) {
        if (!ListUtil.isEmpty(dataList)) {
            for (i in dataList.indices) {
                val data: FileData = dataList[i]
                data.isCheck = false
            }
        }
    }

    /**
     * Changes the stored scene and updates the top bar, without reloading.
     */
    override fun setMode(scene: CloudScene) {
        this.scene = scene
        changMode(scene)
    }

    /**
     * Creates the transfer dialog once and shows it only when it is not already added, so repeated
     * taps do not stack copies.
     */
    override fun openTransferList() {
        if (transferDialog == null) {
            transferDialog = TransferListDialog()
        }
        if (transferDialog != null && !transferDialog!!.isAdded) {
            context?.let {
                it.supportFragmentManager?.let { it1 ->
                    transferDialog!!.show(
                        it1,
                        "transferDialog"
                    )
                }
            }
        }
    }

    /**
     * Shows the picker-source dialog unless it is already added.
     */
    override fun addFile() {
        if (sourceSelectDialog != null && !sourceSelectDialog!!.isAdded) {
            context?.let {
                it.supportFragmentManager?.let { it1 ->
                    sourceSelectDialog!!.show(
                        it1,
                        "sourceSelectDialog"
                    )
                }
            }
        }
    }

    /**
     * Renames through the view model. On success the item is looked up in the content list and
     * unchecked; if it is found, only that row is redrawn on the UI thread, and an index of -1
     * skips the redraw. On failure every selection is cleared and the reason is shown in a toast.
     */
    override fun renameFile(fileData: FileData?, fileName: String) {
        if (viewModel != null) {
            viewModel!!.updateFileName(
                fileData,
                fileName,
                object : ICloudManager.OnRequestResultListener<FileData> {
                    override fun onSuccess(result: FileData?, uri: Uri?) {
                        Log.d("MiteeCloud", "updateDocFileName onSuccess: $result")
                        val index = contentPrensenter?.getData()?.indexOf(fileData) ?: -1
                        fileData?.isCheck = false
                        if (index != -1) {
                            MiteeUIThread.execute {
                                contentPrensenter?.notifyItemRangeChanged(index, 1)
                            }
                        }
                    }

                    override fun onFail(reason: Throwable) {
                        Log.e("MiteeCloud", "updateDocFileName onFail : $reason")
                        MiteeUIThread.execute {
                            selectAll(false)
                            ToastUtils.getInstance().showGlobalShort(reason.message)
                        }
                    }
                })
        }
    }

    /**
     * Deletes through the view model. On success it reads the current selection from the content
     * presenter and removes those items from a copy of the list data. It unchecks them, deletes
     * their database rows on the IO thread and shows the copy. In search mode only the result
     * count is updated. Otherwise an empty remainder shows the empty view only when fileExts is
     * empty. Example: deleting the last 2 of 2 files with no filter shows the empty view, while
     * with a filter the empty list stays. Failures are only logged.
     */
    override fun deleteFiles(fileList: List<FileData>) {
        if (viewModel != null) {
            viewModel!!.delFiles(fileList, object : ICloudManager.OnRequestResultListener<String> {
                override fun onSuccess(result: String?, uri: Uri?) {
                    Log.d(
                        "MiteeCloud",
                        "removeFiles onSuccess: 云端删除成功，接着删本地数据库数据"
                    )
                    val checkList = getSelectedData()

                    if (checkList != null) {
                        val data = mutableListOf<FileData>()
                        if (contentPrensenter != null && contentPrensenter!!.getData() != null) {
                            data.addAll(contentPrensenter!!.getData()!!)
                        }
                        val iterator = checkList.iterator()
                        while (iterator.hasNext()) {
                            val fileData = iterator.next()
                            fileData.isCheck = false
                            data.remove(fileData)
                        }
                        MiteeIOThread.execute {
                            FileDBManager.getInstance().deleteFileDatas(checkList)
                        }
                        ToastUtils.getInstance()
                            .showGlobalShort(context!!.getString(R.string.miitee_delete_success))
                        contentPrensenter?.setData(data)
                        if (topPresenter?.isSearchMode() == true) {
                            MiteeUIThread.execute {
                                topPresenter?.updateSearchText(data.size)
                            }
                        } else {
                            if (!ListUtil.isEmpty(data)) {
                                showEmpty(false)
                            } else {
                                showEmpty(TextUtils.isEmpty(fileExts))
                            }
                        }
                    }
                }

                override fun onFail(reason: Throwable) {
                    Log.e("MiteeCloud", "removeFiles onFail: " + reason.message)
                }
            })
        }
    }


    /**
     * Opens FileSearchActivity for the current category rather than switching the top bar into
     * search mode.
     */
    override fun openSearchMode() {
        FileSearchActivity.start(context, fileCategory.category_name)
    }

    /**
     * Idempotent: the sub-presenters are told only on the change from off to on.
     */
    override fun openEditMode() {
        if (!isEditMode) {
            topPresenter?.openEditMode()
            decoratorPresenter?.openEditMode()
        }
        isEditMode = true
    }

    override fun isEditMode(): Boolean {
        return isEditMode
    }

    /**
     * Called on every data delivery; the sub-presenters hear it only when edit mode was on.
     */
    override fun exitEditMode() {
        if (isEditMode) {
            topPresenter?.exitEditMode()
            decoratorPresenter?.exitEditMode()
        }
        isEditMode = false
    }


    override fun updateSelectNum(checkedNum: Int, total: Int) {
        topPresenter?.updateSelectNum(checkedNum, total)
        decoratorPresenter?.updateSelectNum(checkedNum, total)
    }

    /**
     * Checks or unchecks every item in the content list and updates both counters. Example: with
     * 12 items in dataList, checking all shows 12 of 12, and unchecking shows 0 of 0. When
     * dataList is null, checking all leaves the counters unchanged.
     */
    override fun selectAll(isAllItemChecked: Boolean) {
        contentPrensenter?.selectAll(isAllItemChecked)
        if (isAllItemChecked) {
            if (dataList != null) {
                val size = dataList!!.size
                topPresenter?.updateSelectNum(size, size)
                decoratorPresenter?.updateSelectNum(size, size)
            }
        } else {
            topPresenter?.updateSelectNum(0, 0)
            decoratorPresenter?.updateSelectNum(0, 0)
        }
    }


    override fun getSelectedData(): List<FileData>? {
        return contentPrensenter?.getSelectedData()
    }

    /**
     * Fills the three slots in the order top, content, decorator, clearing each one first.
     */
    fun buildBlock() {
        addTopLayout()
        addContentLayout()
        addDecoratorLayout()
    }

    /**
     * Detaches the root from any previous parent before returning it, because adding a view that
     * already has a parent throws.
     */
    override fun getView(): View? {
        if (rootLayout?.parent != null) {
            (rootLayout?.parent as ViewGroup).removeView(rootLayout)
        }
        return rootLayout
    }

    override fun getContentLayout(): View? {
        return contentLayout
    }

    private fun addTopLayout() {
        topLayout?.removeAllViews()
        if (topPresenter?.getView() != null) {
            topLayout?.addView(topPresenter?.getView())
        }
    }

    private fun addContentLayout() {
        contentLayout?.removeAllViews()
        if (contentPrensenter?.getView() != null) {
            contentLayout?.addView(contentPrensenter?.getView())
        }
    }

    private fun addDecoratorLayout() {
        decoratorLayout?.removeAllViews()
        if (decoratorPresenter?.getView() != null) {
            decoratorLayout?.addView(decoratorPresenter?.getView())
        }
    }

    /**
     * Replaces the empty presenter and its view. The refresh listener set in initPresenter stays
     * on the old presenter; the new one keeps whatever listener it already has.
     */
    override fun setEmptyPresenter(p: CloudEmptyPresenter): CloudPresenter {
        emptyPresenter = p
        emptyLayout = p.emptyLayout
        return this
    }

    /**
     * Swaps in a top presenter, makes this object its host and puts its view into the top slot in
     * place of the old view.
     */
    override fun setTopPresenter(topPresenter: ICloudTopPresenter): CloudPresenter {
        this.topPresenter = topPresenter
        this.topPresenter?.setHostPresenter(this)
        addTopLayout()
        return this
    }


    /**
     * Same as setTopPresenter, for the content slot; the callback from setCallback is not passed
     * on here.
     */
    override fun setContentPresenter(contentPrensenter: IContentPrensenter): CloudPresenter {
        this.contentPrensenter = contentPrensenter
        this.contentPrensenter?.setHostPresenter(this)
        addContentLayout()
        return this
    }


    /**
     * Same as setTopPresenter, for the decorator slot.
     */
    override fun setDecoratorPresenter(decoratorPresenter: IDecoratorPresenter): CloudPresenter {
        this.decoratorPresenter = decoratorPresenter
        this.decoratorPresenter?.setHostPresenter(this)
        addDecoratorLayout()
        return this
    }

    override fun setContentStyle(style: ContentStyle) {
        contentPrensenter?.setStyle(style)
    }

    /**
     * Stores the host callback and passes it to the current content presenter.
     */
    fun setCallback(callback: OnCloudOpCallback) {
        this.callback = callback
        contentPrensenter?.setCallback(callback)
    }

    override fun getData(): List<FileData>? {
        return contentPrensenter?.getData()
    }

    override fun setDarkModeFont(dark: Boolean) {
        topPresenter?.setDarkModeFont(dark)
    }

    override fun setContentBackgroud(resId: Int) {
        contentLayout?.setBackgroundResource(resId)
    }

    /**
     * Unregisters from EventBus; otherwise EventBus keeps this presenter, and through it the
     * activity, reachable.
     */
    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Resizes the top bar and moves the content below it: search mode with a size of 0 or more
     * uses 128 dp, and anything else uses 92 dp. A negative size only resets the layout and leaves
     * the search text alone. Example: 3 results in search mode give a 128 dp bar and a count of 3,
     * while a size of -1 gives 92 dp. The casts rely on the FrameLayout params set in
     * initPresenter.
     */
    override fun showSearchResultView(size: Int) {
        val layoutParams = contentLayout?.layoutParams as FrameLayout.LayoutParams
        val topParams = topLayout?.layoutParams as FrameLayout.LayoutParams
        if (topPresenter?.isSearchMode() == true && size >= 0) {
            layoutParams.topMargin = UI.getDp(128)
            topParams.height = UI.getDp(128)
        } else {
            layoutParams.topMargin = UI.getDp(92)
            topParams.height = UI.getDp(92)
        }
        contentLayout?.layoutParams = layoutParams
        topLayout?.layoutParams = topParams
        if (size >= 0) {
            topPresenter?.updateSearchText(size)
        }
    }
}
