/*
 * Hosts a collaborative whiteboard screen: it shows a loading overlay, joins an IM group for the
 * preview's whiteboard room id, creates the board controller through WhiteBoardSdk once joined,
 * and attaches the board's render view when the SDK reports init. Ids sent by the settings
 * layout's callback drive tool choice, undo/redo, clearing, closing and snapshots. Snapshots are
 * written under filePath, may be registered with the media store, and may be uploaded, after which
 * a share URL is turned into a QR code in the save popup. snapshotSaveStatus links each snapshot
 * file name to whether it stays on disk. joinedRoomId stops a second board being created for the
 * same room, and loadingTimeout hides the overlay if no board event does within 20 seconds.
 */
package com.selsarix.mitee.container.whiteboard

import android.content.ContentValues
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope

import com.selsarix.miitee.cloud.CloudManager
import com.selsarix.miitee.data.cloud.FileData
import com.selsarix.miitee.data.cloud.FileSyncState
import com.selsarix.miitee.util.QrCodeGenerator
import com.selsarix.miitee.util.ToastHelper
import com.selsarix.miitee.util.UI
import com.selsarix.mitee.AppConfig
import com.selsarix.mitee.R
import com.selsarix.mitee.component.LoadingDrawable
import com.selsarix.mitee.container.BaseContainer
import com.selsarix.mitee.cos.data.FileCategory
import com.selsarix.mitee.cos.data.FilePreviewData
import com.selsarix.mitee.http.ApiFactory
import com.selsarix.mitee.http.HttpConfig
import com.selsarix.mitee.http.data.room.share.CreateShareUrlData
import com.selsarix.mitee.http.method.ShareApi
import com.selsarix.mitee.http.utils.ThreadUtils2
import com.selsarix.mitee.common.DisplayUtils
import com.selsarix.mitee.common.upload.FileUploadManager
import com.selsarix.mitee.tv.utils.StoragePathUtils
import com.selsarix.mitee.tv.utils.TvUtils
import com.selsarix.mitee.user.AppContextProvider
import com.selsarix.mitee.user.UserManager
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.smtt.sdk.QbSdk
import com.tencent.teduboard.TEduBoardController
import com.tencent.teduboard.TEduBoardController.TEduBoardColor
import com.tencent.teduboard.TEduBoardController.TEduBoardCursorIcon
import com.tencent.teduboard.TEduBoardController.TEduBoardSnapshotInfo
import com.tencent.teduboard.TEduBoardController.TEduBoardToolTypeTitleStyle

import java.io.File
import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import kotlin.math.roundToInt

/**
 * Lifecycle callbacks build the view and loading overlay, onPreviewChanged starts the join, and
 * boardListener reacts to SDK events from then on.
 */
class WhiteBoardContainer : BaseContainer(), View.OnClickListener {
    private var boardContainer: FrameLayout? = null
    private var eraserTouchView: EraserTouchView? = null
    private var boardController: TEduBoardController? = null
    private var settingsLayout: WhiteBoardSettingsLayout? = null
    private var rotateScreenView: View? = null

    /**
     * Set to true on every image status event and only read in a log line.
     */
    private var hasBackground: Boolean = false
    private var loadingBgView: ImageView? = null
    private var loadingView: ImageView? = null
    private var loadingDrawable: LoadingDrawable? = null
    private var paintView:View? = null

    private val boardLogTag: String = "MiteeBoard"
    private val sdk: WhiteBoardSdk = WhiteBoardSdk.getInstance()
    private var filePath: String = ""
    /**
     * The last reported redo and undo states are cached so the settings layout is only updated
     * when a value actually flips.
     */
    private var redoStatus = false
    private var undoStatus = false

    /**
     * Posted by startLoading with a 20000 ms delay and removed by stopLoading, so the overlay
     * hides on whichever comes first.
     */
    private val loadingTimeout = Runnable {
        Log.d(logTag, "loading timeout.")
        stopLoading()
    }

    /**
     * Registered in joinBoard right after createBoard and removed in onDestroy, so no events
     * arrive before a controller exists.
     */
    private val boardListener = object : BoardEventListener() {
        override fun onTEBError(p0: Int, p1: String?) {
            Log.e(boardLogTag, "onTEBError code = $p0,msg = $p1")
            // The error path resets the cursor icon and reports the code; if the context is
            // already gone, the message passed on is null.
            boardController?.setCursorIcon(1, TEduBoardCursorIcon())
            listener?.onBoardCreateError(
                this@WhiteBoardContainer,
                p0,
                context?.getString(R.string.whiteboard_create_fail)
            )
        }

        override fun onTEBHistroyDataSyncCompleted() {
            Log.e(boardLogTag, "onTEBHistroyDataSyncCompleted hasBg = $hasBackground")
            // Completion of history sync is treated as the board being ready: the settings layout
            // gets the current brush colour as hex and the brush thickness, and the overlay is
            // stopped.
            settingsLayout?.applySyncState(
                true,
                boardController?.getBrushColor()?.toHex(),
                boardController?.brushThin
            )
            boardController?.setScrollBarVisible(false)
            stopLoading()
            boardController?.setToolTypeTitle("", TEduBoardToolTypeTitleStyle().apply {
                position = 1
            }, 1)
            if (AppConfig.isTablet) {
                boardController?.enableMultiTouch(true)
            }
            // Listeners hear about readiness only here, after history sync, not at onTEBInit.
            listener?.onBoardReady(this@WhiteBoardContainer)
        }

        override fun onTEBImageStatusChanged(p0: String?, p1: String?, p2: Int) {
            super.onTEBImageStatusChanged(p0, p1, p2)
            Log.e(boardLogTag, "onTEBImageStatusChanged p0 = $p0,p1 =$p1,p2=$p2")
            hasBackground = true
            // A status of 2 both clears the container background and stops loading; any status
            // above 1 stops loading, while 0 or 1 only sets hasBackground.
            if (p2 == 2) {
                Log.d(boardLogTag, "getBoardScale=${boardController?.getBoardScale()}")
                boardContainer?.setBackgroundColor(Color.TRANSPARENT)
            }
            if (p2 > 1) {
                stopLoading()
            }
        }

        override fun onTEBInit() {
            Log.e(boardLogTag, "onTEBInit =")
            // The render view is attached here, once the SDK reports init, rather than in
            // joinBoard right after the controller is created.
            addBoardView()
            boardController?.setCursorIcon(1, TEduBoardCursorIcon())
            if (AppConfig.isTablet) {
                boardController?.enableMultiTouch(true)
            }
        }

        override fun onTEBOfflineWarning(p0: Int) {
            Log.d(boardLogTag, "onTEBOfflineWarning, count=$p0")
            super.onTEBOfflineWarning(p0)
        }

        override fun onTEBRedoStatusChanged(p0: Boolean) {
            super.onTEBRedoStatusChanged(p0)
            // Without this check, every repeated callback would re-apply the same state to the
            // settings layout.
            if (redoStatus != p0) {
                Log.d(boardLogTag, "onTEBRedoStatusChanged ======> $p0")
                redoStatus = p0
                settingsLayout?.updateRedoState(redoStatus)
            }
        }

        override fun onTEBSetBackgroundImage(p0: String?) {
            Log.e(boardLogTag, "onTEBSetBackgroundImage url=$p0")
            super.onTEBSetBackgroundImage(p0)
            // Having a background image set also counts as the end of loading.
            stopLoading()
        }

        override fun onTEBSnapshot(p0: String?, p1: Int, p2: String?) {
            // A result code of 0 is the success path; any other code is only logged with its
            // message.
            if (p1 == 0) {
                val fileName = p0?.substringAfterLast(File.separator) ?: ""
                val file = File(p0!!)
                // The last path segment is the key that the snapshot request stored; only names
                // marked true get a toast, a MediaStore row with the PNG path and MIME type, and a
                // media scan broadcast.
                if (snapshotSaveStatus[fileName] == true) {
                    ToastHelper.getInstance().show("图片保存成功")
                    val contentResolver = requireContext().contentResolver
                    val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    val values = ContentValues().apply {
                        put(MediaStore.Images.Media.DATA, p0)
                        put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                    }
                    contentResolver.insert(uri, values)
                    requireContext().sendBroadcast(
                        Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(file)
                        )
                    )
                }

                // Upload is independent of the save flag: it happens whenever the save popup is
                // showing and the device is not a pad.
                if (settingsLayout?.isSavePopupShowing() == true && !AppConfig.isPad) {
                    uploadFile(file)
                }
            } else {
                Log.d(boardLogTag, "save err = $p2")
            }
        }

        override fun onTEBSyncData(p0: String?) {
            Log.d(boardLogTag, "onTEBSyncData : $p0")
            super.onTEBSyncData(p0)
        }

        override fun onTEBUndoStatusChanged(p0: Boolean) {
            super.onTEBUndoStatusChanged(p0)
            if (undoStatus != p0) {
                Log.d(boardLogTag, "onTEBUndoStatusChanged ======> $p0")
                undoStatus = p0
                settingsLayout?.updateUndoState(undoStatus)
            }
        }

        override fun onTEBWarning(p0: Int, p1: String?) {
            Log.d(boardLogTag, "onTEBOfflineWarning, $p0, $p1")
            super.onTEBWarning(p0, p1)
        }

    }
    /**
     * The creation callback only logs its code and message; failures surface through onTEBError
     * instead.
     */
    private val boardCallback = WhiteBoardSdk.BoardCreateCallback { errorcode, errorMsg, callback_kit ->
        Log.e(boardLogTag, "create callback errCode = $errorcode,errMsg = $errorMsg")
    }

    private var reportHelper: WhiteBoardReportHelper? = null

    /**
     * -2 is distinct from the -1 used for an unparsable room id, so the first call with a bad id
     * still records -1, while a repeat returns early.
     */
    private var joinedRoomId = -2
    /**
     * Keyed by snapshot file name; true keeps the file and registers it with the media store,
     * while false or missing means the local copy is deleted after a successful upload.
     */
    private val snapshotSaveStatus = mutableMapOf<String, Boolean>()

    override fun onClick(v: View?) {
        // The rotate prompt is only a trigger to force landscape.
        if (v == rotateScreenView) {
            requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // On pads, the tools and drawing are only enabled in landscape, and the rotate prompt only
        // shows in portrait; margins are recomputed because the screen size changed.
        if (AppConfig.isPad) {
            settingsLayout?.visibility =
                if (UI.isLandscape(requireContext())) View.VISIBLE else View.GONE
            boardController?.setDrawEnable(UI.isLandscape(requireContext()))
        }
        rotateScreenView?.visibility =
            if (AppConfig.isPad && !UI.isLandscape(requireContext())) View.VISIBLE else View.GONE
        fixTopMargin()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every snapshot path and the deleteFile path are built from this directory, so it must be
        // set before any snapshot is taken.
        filePath = StoragePathUtils.getFilePath(requireContext(), "white_board")
        WhiteBoardSdk.init()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val s = SystemClock.uptimeMillis()
        val view = inflater.inflate(
            R.layout.fragment_white_board_tv,
            container,
            false
        )
        Log.d(boardLogTag, "onCreateView cost ${SystemClock.uptimeMillis() - s} ms.")
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // Order matters: the report loop and timeout are cancelled before the SDK is released and
        // the listener detached, so no posted work touches a released board.
        reportHelper?.stopReportLoop()
        ThreadUtils2.remove(loadingTimeout)
        sdk.release()
        boardController?.removeCallback(boardListener)
        boardContainer?.removeAllViews()
        // A pad left in landscape is put back to portrait, undoing the landscape request made from
        // onClick.
        if(resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE && AppConfig.isPad){
            requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        // Resetting the room id lets a later preview for the same room create a board again.
        joinedRoomId = -2
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Hiding stops reporting and closes popups; onPreviewChanged is what starts the report
        // loop again.
        if (hidden) {
            reportHelper?.stopReportLoop()
            settingsLayout?.dismissAllPopups()
        }
    }

    override fun onPause() {
        super.onPause()
        loadingDrawable?.stop()
        stopLoading()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val s = SystemClock.uptimeMillis()
        // The board view is created after this call, so the QbSdk web layer is switched to the
        // system WebView first.
        QbSdk.forceSysWebView()
        boardContainer = view.findViewById<View>(R.id.board_view_container) as FrameLayout
        eraserTouchView = view.findViewById<View>(R.id.eraser_touch_point_view) as EraserTouchView
        settingsLayout = view.findViewById(R.id.board_settings_layout)
        rotateScreenView = view.findViewById(R.id.rotate_screen_tv)
        paintView = view.findViewById(R.id.paint_iv)
        // On a tablet running on a TV platform, the paint view is removed from its parent
        // entirely, so later layout param and visibility changes to it have no visible effect.
        if(AppConfig.isTablet && TvUtils.instance.isTvPlatform){
            paintView?.parent?.let { (it as ViewGroup).removeView(paintView) }
        }
        rotateScreenView?.setOnClickListener(this)
        // The tools are shown on TV, on a pad in landscape, and on a tablet on a TV platform;
        // every other case hides them.
        settingsLayout?.visibility = when {
            AppConfig.isTv -> {
                View.VISIBLE
            }
            AppConfig.isPad && UI.isLandscape(requireContext()) -> {
                View.VISIBLE
            }
            AppConfig.isTablet && TvUtils.instance.isTvPlatform -> {
                View.VISIBLE
            }
            else -> {
                View.GONE
            }
        }
        // Callback ids map to actions; the tag carries pen or eraser settings or, for id 6,
        // whether to keep the file.
        settingsLayout?.callback = { id, tag ->
            when (id) {
                // 画笔
                1 -> {
                    boardController?.setToolType(1)
                    if (tag is WhiteBoardSettingsLayout.PenData) {
                        boardController?.setBrushColor(TEduBoardColor(tag.color))
                        boardController?.setBrushThin(tag.size)
                    }

                }

                // 橡皮擦
                2 -> {
                    boardController?.setToolType(2)
                    if (tag is WhiteBoardSettingsLayout.EraserData) {
                        // Eraser type 1 turns off piecewise erasure and limits erasing to layer
                        // list [0]; any other type turns piecewise erasure on.
                        if (tag.type == 1) {
                            boardController?.setPiecewiseErasureEnable(false)
                            boardController?.setEraseLayerType(mutableListOf(0))
                        } else {
                            boardController?.setPiecewiseErasureEnable(true)
                        }
                        settingsLayout?.updateEraserIcon(tag, "dismiss")
                    }
                }

                3 -> {
                    boardController?.getBoardScale()
                    // Id 3 switches the board to tool type 12.
                    boardController?.setToolType(12)
                }

                4 -> boardController?.undo()
                5 -> boardController?.redo()
                // 保存截图
                6 -> {
                    // Example: a tap with a non-null tag stores true for
                    // "mitee_white_board_<millis>.png", so the file is kept and registered; a null
                    // tag stores false, so the file is deleted after upload.
                    val fileName = "mitee_white_board_${System.currentTimeMillis()}.png"
                    settingsLayout?.updateSavePopup(false)
                    snapshotSaveStatus[fileName] = tag != null
                    boardController?.snapshot(
                        TEduBoardSnapshotInfo().apply {
                            path = "$filePath${File.separator}$fileName"
                        }
                    )
                }

                7 -> {
                    // After clearing, the tool and the settings UI are both reset to the pen, so
                    // they stay in step.
                    boardController?.clear(false)
                    boardController?.setToolType(1)
                    settingsLayout?.resetToPen()
                }

                8 -> listener?.onCloseRequested()
            }
        }
        loadingBgView = view.findViewById(R.id.loadingBg)
        loadingView = view.findViewById(R.id.loadingView)
        // On tablets and TVs the spinner is resized to 76 dp and centred in its parent.
        if(AppConfig.isTablet || AppConfig.isTv){
            (loadingView?.layoutParams as ConstraintLayout.LayoutParams).apply {
                width = UI.dp(76)
                height = UI.dp(76)
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom =  ConstraintLayout.LayoutParams.PARENT_ID
                startToStart =  ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd =  ConstraintLayout.LayoutParams.PARENT_ID
            }.let { loadingView?.layoutParams = it }
        }
        loadingDrawable = LoadingDrawable(view.context)
        loadingView?.setImageDrawable(loadingDrawable)
        // The overlay shows from view creation until history sync, a background event, pause, or
        // the 20 s timeout.
        startLoading()
        Log.d(boardLogTag, "onViewCreated cost ${SystemClock.uptimeMillis() - s} ms.")
    }

    /**
     * Called from onTEBInit; the board gets the resource background colour while its render view
     * stays transparent, so the colour is drawn by the board itself.
     */
    fun addBoardView() {
        Log.e(boardLogTag, "whiteboard joinGroup succ")
        val s1 = System.currentTimeMillis()
        val boardView = boardController?.getBoardRenderView()
        boardController?.setGlobalBackgroundColor(TEduBoardColor(resources.getColor(R.color.whiteboard_background_color)))
        boardView?.setBackgroundColor(Color.TRANSPARENT)
        fixTopMargin()
        warmUpTextView()
        rotateScreenView?.visibility =
            if (AppConfig.isPad && !UI.isLandscape(requireContext())) View.VISIBLE else View.GONE
        paintView?.visibility = if(AppConfig.isPad) View.GONE else View.VISIBLE
        Log.e(boardLogTag, "getBoardRenderView cost ${System.currentTimeMillis() - s1} ms.")
        Log.d(boardLogTag, "addBoardView boardView = $boardView")
        // The render view fills the whole container.
        val rp = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        boardController?.addBoardViewToContainer(boardContainer, boardView, rp)
    }

    private fun warmUpTextView() {
        // 预先创建一个 TextView
        TextView(requireContext())
    }

    /**
     * Example: width 1920 gives board height 1080; with screen height 1200, the paint view top
     * margin is (1200−1080)/2 + dp(19) = 60 + dp(19), clamped at 0 if the board is taller than the
     * screen.
     */
    private fun fixTopMargin() {
        val boardHeight = getBoardSize()
        val lp = paintView?.layoutParams
        val top =
            (DisplayUtils.getScreenHeight(requireContext()) - boardHeight) / 2 + UI.dp(19)
        Log.e(boardLogTag, "fixTopMargin = $top")
        if (lp is ConstraintLayout.LayoutParams) {
            lp.topMargin = maxOf(top, 0)
        }
        paintView?.layoutParams = lp

        rotateScreenView?.layoutParams?.apply {
            if (this is ConstraintLayout.LayoutParams) {
                // The rotate prompt sits below the board: for the same numbers, 540 + 600 +
                // dp(24).
                this.topMargin =
                    boardHeight / 2 + UI.dp(24) + DisplayUtils.getScreenHeight(requireContext()) / 2
            }
        }?.let { rotateScreenView?.layoutParams = it }
    }

    /**
     * Returns the height of a 16:9 board that fills the screen width, rounded; for example, 1280
     * gives 720.
     */
    private fun getBoardSize(): Int {
        val screenWidth = DisplayUtils.getScreenWidth(requireContext())
        val roundToInt = (screenWidth * (9F / 16)).roundToInt()
        Log.e(boardLogTag, "getBoardSize = (${screenWidth},${roundToInt})")
        return roundToInt
    }

    /**
     * Does nothing when not added; any pending timeout is removed before a new one is posted, so
     * only one is ever queued.
     */
    private fun startLoading() {
        if (!isAdded) return

        loadingDrawable?.start()
        loadingView?.visibility = View.VISIBLE
        loadingBgView?.visibility = View.VISIBLE
        ThreadUtils2.remove(loadingTimeout)
        ThreadUtils2.postDelayed(20000, loadingTimeout)
    }

    private fun stopLoading() {
        Log.d(logTag, "stopLoading, isAdded=${isAdded}")
        // The timeout is cancelled even when the view is gone; hiding happens 100 ms later on the
        // main thread, and the background is only touched if it is still visible.
        ThreadUtils2.remove(loadingTimeout)
        if (!isAdded) return
        lifecycleScope.launch(Dispatchers.Default) {
            delay(100)
            lifecycleScope.launch(Dispatchers.Main) {
                loadingDrawable?.stop()
                loadingView?.visibility = View.GONE
                loadingBgView?.run {
                    if (visibility == View.VISIBLE) {
                        visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * Always marks the file to keep, so it reaches the media store; an upload still happens only
     * when the save popup is showing.
     */
    fun takeSnapshot() {
        val fileName = "mitee_white_board_${System.currentTimeMillis()}.png"
        snapshotSaveStatus[fileName] = true
        boardController?.snapshot(TEduBoardSnapshotInfo().apply {
            path = "$filePath${File.separator}$fileName"
        })
    }

    override fun addBoardViewToContainerIfNeeded() {
    }

    /**
     * Creates the board with the app id, IM user id and signature, and the group id; the guard
     * skips creation if the container is detached or no longer added when the join callback
     * arrives.
     */
    private fun joinBoard(groupId:Int){
        if (!isDetached && isAdded) {
            Log.e(boardLogTag, "whiteboard joinGroup succ")
            val s1 = SystemClock.uptimeMillis()
            boardController = sdk.createBoard(
                requireContext(),
                AppContextProvider.getSdkAppId(),
                UserManager.getImUserInfo().imUid,
                UserManager.getImUserInfo().imSign,
                groupId,
                boardCallback
            )
            if (AppConfig.isTablet) {
                boardController?.enableMultiTouch(true)
            }
            Log.d(boardLogTag, "createBoard cost ${SystemClock.uptimeMillis() - s1} ms.")
            boardController?.addCallback(boardListener)
        } else {
            Log.e(boardLogTag, "fragment isDetached or not added")
        }
    }

    override fun onPreviewChanged(data: FilePreviewData?, isSelf: Boolean) {
        Log.d(boardLogTag, "WhiteBoard openPreview, isSelf=${isSelf}")
        val s = SystemClock.uptimeMillis()
        (settingsLayout as? TvWhiteBoardSettingsLayout)?.logEndGroupVisibility(isSelf)
        // A null preview, a null room id or a non-numeric room id all yield -1, which skips the
        // group join below.
        val groupId = try {
            data!!.wbRoomId!!.toInt()
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(boardLogTag, "wb openPreview e = $e")
            -1
        }
        // The helper is built once with the first group id; later calls only refresh its time,
        // room and RTC uid fields.
        if (reportHelper == null) {
            reportHelper = WhiteBoardReportHelper(this, groupId)
        }
        reportHelper?.remainingTime = index.toLong()
        reportHelper?.roomId = meetingDetail?.rtcRoomId
        reportHelper?.rtcUid = UserManager.getImUserInfo()?.rtcUid
        if(isAdded){
            reportHelper?.startReportLoop()
        }
        // Repeated previews for the same room keep the existing board instead of creating another.
        if (joinedRoomId == groupId) {
            Log.e(boardLogTag, "Network fluctuations do not duplicate create whiteboard")
            return
        }
        joinedRoomId = groupId

        if(groupId >= 0){
            // Both a successful join and error code 10013 lead to joinBoard; every other join
            // error is only logged.
            V2TIMManager.getInstance().joinGroup(
                "$groupId", "申请加入",
                object : V2TIMCallback {
                    override fun onSuccess() {
                        joinBoard(groupId)
                    }
                    override fun onError(p0: Int, p1: String?) {
                        Log.e(
                            boardLogTag, "whiteboard joinGroup err = $p0,p1=$p1"
                        )
                        if(p0 == 10013){
                            joinBoard(groupId)
                        }
                    }
                })
        }


        Log.d(boardLogTag, "onViewCreated cost ${SystemClock.uptimeMillis() - s} ms.")
    }

    override suspend fun beforeClose() {
        super.beforeClose()
        // Before closing, the report helper is stopped through stopAndPopUpTimesRights.
        reportHelper?.stopAndPopUpTimesRights()
    }

    private fun createFileData(file: File): FileData {
        // Both size fields hold the file length, the file id is a fresh random UUID, and the state
        // starts as UPLOADING.
        return FileData().apply {
            this.fileCategory = FileCategory.IMAGE.category_name
            this.path = file.absolutePath
            this.fileId = UUID.randomUUID().toString()
            this.fileName = file.name
            this.size = file.length()
            this.file_size = file.length()
            this.addTime = System.currentTimeMillis()
            this.syncState = FileSyncState.UPLOADING
        }
    }


    /**
     * Takes an uploaded file key and maps it back to a local snapshot. For example,
     * "x/mitee_white_board_1.png" becomes filePath + "/mitee_white_board_1.png"; keys with no
     * separator are ignored.
     */
    private fun deleteFile(filePath: String) {
        //file_key to file path
        if(!filePath.contains(File.separator)){
            return
        }
        val path = "${this@WhiteBoardContainer.filePath}${File.separator}${
            filePath.substringAfterLast(File.separator,"")
        }"

        val f2 = File(path)
        Log.d(logTag, "del file = " + f2.absolutePath)
        // Deletion is only attempted for an existing regular file, and any exception is printed
        // instead of propagated.
        if (f2.isFile && f2.exists()) {
            val delete = try {
                f2.delete()
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            Log.d(logTag, "del upload pic ret = $delete")
        }
    }

    /**
     * Touches outside the settings layout go to the eraser touch view; touches inside it and null
     * events are dropped.
     */
    fun forwardTouchEvent(event: MotionEvent?) {
        event?:return
        settingsLayout?.run {
            if(isTouchOutside(event.x,event.y)){
                eraserTouchView?.forwardTouchEvent(event)
            }
        }

    }

    /**
     * Posted 15 s after an upload starts, so the save popup closes even if no upload result
     * arrives.
     */
    private val hideSettingsTask = Runnable {
        settingsLayout?.hideSavePopup()
    }


    @Synchronized
    private fun uploadFile(file: File) {
        // The file check runs off the main thread; an empty or missing file makes the popup show a
        // failure toast instead of uploading.
        lifecycleScope.launch(Dispatchers.Default) {
            if (file.isFile && file.exists() && file.length() > 0) {
                // The QR image is cleared before the popup shows, so a code from an earlier
                // snapshot never appears for this one.
                lifecycleScope.launch(Dispatchers.Main) {
                    settingsLayout?.setQrBitmap(null)
                    settingsLayout?.showSavePopup()
                }
                val fileData = createFileData(file)
                val arrayListOf = mutableListOf(fileData)
                FileUploadManager.getInstance().upload(arrayListOf, FileCategory.IMAGE.category_name,fileListener)
                ThreadUtils2.postDelayed(15000, hideSettingsTask)
            } else {
                lifecycleScope.launch(Dispatchers.Main) {
                    settingsLayout?.hideSavePopup()
                    ToastHelper.getInstance().show("二维码生成失败")
                    settingsLayout?.dismissSavePopup()
                }
            }
        }

    }

    private val fileListener = object : CloudManager.UploadListener<List<FileData>> {
        override fun onUploadSuccess(t: List<FileData>?) {
            // Only the first uploaded item's key is used, and a missing key becomes an empty
            // string.
            var fileKey = t?.get(0)?.file_key ?: ""
            Log.d(logTag, "fileKey = $fileKey")

            lifecycleScope.launch(Dispatchers.Default) {
                // The key's last segment is looked up as a snapshot name; unless it was marked
                // true, the local copy is removed.
                if (snapshotSaveStatus[fileKey.substringAfterLast(File.separator, "")] != true) {
                    deleteFile(fileKey)
                }

                // After a 1500 ms wait the popup is checked again; if it closed, no share API is
                // created, the response stays null, and the failure branch runs.
                delay(1500)

                val isSavePopupShowing = settingsLayout?.isSavePopupShowing() ?: false
                val instance: ShareApi? =
                    if (isSavePopupShowing) ApiFactory.create(HttpConfig.defaultConfig) else null
                val createShareUrlResp = instance?.let {
                    it.createShareUrl(
                        UserManager.getMiteeUserInfo()?.access_token,
                        fileKey, type = "miitee_wb"
                    )
                }

                Log.d(logTag, "createShareUrlResp = $createShareUrlResp")
                val data = createShareUrlResp?.data
                if (createShareUrlResp?.isSuccess == true
                    && data is CreateShareUrlData && !TextUtils.isEmpty(data.url)
                ) {
                    settingsLayout?.let {
                        // The QR code is generated off the main thread as a qrCodeSide square,
                        // then placed in the popup on the main thread.
                        val size = it.qrCodeSide
                        val generate =
                            QrCodeGenerator.generate(data.url, size, size)
                        lifecycleScope.launch(Dispatchers.Main) {
                            settingsLayout?.updateSavePopup(false)
                            it.setQrBitmap(generate)
                            settingsLayout?.hideSavePopup()
                        }
                    }
                } else {
                    settingsLayout?.let {
                        lifecycleScope.launch(Dispatchers.Main) {
                            it.setQrBitmap(null)
                            // Failure and success both hide the popup; they differ in the
                            // updateSavePopup flag and in whether a QR image is set.
                            settingsLayout?.updateSavePopup(true)
                            settingsLayout?.hideSavePopup()
                        }
                    }
                }
            }
        }

        override fun onUploadComplete(t: List<FileData>?, data: Uri?) {
        }

        // An upload failure hides the popup and passes true to updateSavePopup, the same flag the
        // share URL failure branch passes.
        override fun onUploadFail(error: Throwable?) {
            Log.e("AABB", "upload fail => $error")

            lifecycleScope.launch(Dispatchers.Main) {
                settingsLayout?.hideSavePopup()
                settingsLayout?.updateSavePopup(true)
            }
        }

    }
}
