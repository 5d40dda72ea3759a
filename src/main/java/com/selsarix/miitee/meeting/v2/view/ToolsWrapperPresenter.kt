/*
 * Runs the in-meeting tools panel: it builds a ToolsFragment, fills the content frame with it, and
 * forwards the panel's clicks to permission checks, audio muting, share dialogs and network calls.
 * Audio is tracked by two flags: joinCall, whether the user is in the call, and muteState, whether
 * local audio is muted. Each change writes both flags to the fragment icon and to AudioControl,
 * and may report a call status for the current member to the server. Files picked through the
 * launcher helper are resolved to a path, classed by MIME type and handed to an upload dialog.
 * Share info, member changes and document previews come in from the base presenter and are pushed
 * into the fragment and dialogs.
 */
package com.selsarix.miitee.meeting.v2.view

import android.Manifest
import android.app.Activity
import android.content.ContentResolver
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.FrameLayout
import androidx.activity.result.ActivityResult
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.selsarix.miitee.R
import com.selsarix.miitee.base.BaseFragment
import com.selsarix.miitee.config.AppConfig
import com.selsarix.miitee.data.RoomMemberChanage
import com.selsarix.miitee.data.cloud.FileData
import com.selsarix.miitee.data.cloud.SpeechPreviewItem
import com.selsarix.miitee.dialog.ShareContentDialog
import com.selsarix.miitee.dialog.TipsDialog
import com.selsarix.miitee.event.ImageScaleEvent
import com.selsarix.miitee.homepage.cloud.ContentPathParser
import com.selsarix.miitee.homepage.cloud.UriPathHelper
import com.selsarix.miitee.homepage.newcloud.CloudPresenter
import com.selsarix.miitee.meeting.v2.LauncherIntentHelper
import com.selsarix.miitee.meeting.v2.BaseMeetingControlPresenter
import com.selsarix.miitee.share.DingTalkShare
import com.selsarix.miitee.share.LarkShare
import com.selsarix.miitee.share.QQShare
import com.selsarix.miitee.share.TextShare
import com.selsarix.miitee.share.WeChatMomentsShare
import com.selsarix.miitee.share.WeChatShare
import com.selsarix.miitee.util.ActivityUtils
import com.selsarix.miitee.util.ToastUtils
import com.selsarix.miitee.util.UI
import com.selsarix.miitee.util.doc.FileExtUtils
import com.selsarix.miitee.util.permission.PermissionCallback
import com.selsarix.miitee.util.permission.PermissionsUtil
import com.selsarix.mitee.cos.data.FileCategory
import com.selsarix.mitee.cos.data.FilePreviewData
import com.selsarix.mitee.http.ApiFactory
import com.selsarix.mitee.http.HttpApi
import com.selsarix.mitee.http.HttpConfig2
import com.selsarix.mitee.http.HttpModule
import com.selsarix.mitee.http.HttpEngine
import com.selsarix.mitee.http.data.base.MiteeBaseResp
import com.selsarix.mitee.http.data.room.ShareRoom
import com.selsarix.mitee.http.data.room.share.ShowingMediaData
import com.selsarix.mitee.http.method.ActivityApi
import com.selsarix.mitee.http.utils.AsyncExecutor
import com.selsarix.mitee.member.MemberListHelper
import com.selsarix.mitee.tv.rtc.AudioControl
import com.selsarix.mitee.tv.utils.DeviceIdentity
import com.selsarix.mitee.user.UserManager
import java.io.File
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class ToolsWrapperPresenter(val activity: AppCompatActivity, val rootView: View, private val defaultStartAudio: Boolean): BaseMeetingControlPresenter(activity), View.OnClickListener, ShareMediaListener {

    /**
     * Call this after construction; it installs launcherCallback on the helper so picker results
     * reach this presenter, and a null helper just clears the link.
     */
    fun setLauncherHelper(helper: LauncherIntentHelper?) {
        launcherIntentHelper = helper
        launcherIntentHelper?.listener = launcherCallback
    }

    /**
     * Turns a picker result into a local file path. Cancelled results and results without a data
     * Uri are ignored.
     */
    private val launcherCallback = object : LauncherIntentHelper.ResultCallback {
        override fun onResult(result: ActivityResult?) {
            if (result == null) {
                return
            }
            if (result.resultCode != Activity.RESULT_OK) {
                return
            }
            if (result.data?.data == null) {
                return
            }
            val selectUri: Uri = result.data?.data ?: return
            var filePath: String? = null
            // For content Uris, three lookups are tried in order and each is used only if the one
            // before gave an empty path: the cloud lookup, the content path parser, then the raw
            // Uri path.
            if (TextUtils.equals(selectUri.scheme, ContentResolver.SCHEME_CONTENT)) {
                filePath = CloudPresenter.getFilePathByUri(selectUri, activity)
                Log.d(getTag(), "compat path = $filePath")
                if (TextUtils.isEmpty(filePath)) {
                    filePath = ContentPathParser.parseContentPath(activity, selectUri)
                    Log.d(getTag(), "compat parseContentPath = $filePath")
                }
                if (TextUtils.isEmpty(filePath)) {
                    filePath = selectUri.path
                }
            } else {
                // Other schemes go through UriPathHelper. An exception is caught and leaves
                // filePath null, which then shows the invalid-path toast.
                try {
                    filePath = UriPathHelper.getRawPath(activity, result.data?.data)
                    Log.d(getTag(), "raw path = $filePath")
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
            Log.d(getTag(), "onActivityResult path: $filePath")
            if (!TextUtils.isEmpty(filePath)) {
                val file = File(filePath!!)
                if (file.exists()) {
                    var finalFilePath = filePath
                    // Classifying and uploading run on the background executor, so the callback
                    // returns at once. A path that is set but names no file only shows a toast.
                    AsyncExecutor.execute {
                        handlePickedFile(finalFilePath)
                    }
                } else {
                    ToastUtils.getInstance().showShort(activity.getString(R.string.mt_file_not_exists))
                }
            } else {
                ToastUtils.getInstance().showShort(activity.getString(R.string.mt_file_path_invalid))
            }
        }
    }

    /**
     * The extension is lowercased with Locale.ROOT before the MIME lookup, so "PHOTO.JPG" gives
     * "jpg" and then an "image/" type, which is uploaded as IMAGE. An extension with no known MIME
     * type maps to an empty string and falls through to the unsupported-file toast.
     */
    private fun handlePickedFile(filePath: String?) {
        val mine = FileExtUtils.getExtension(filePath)
        val extension = MimeTypeMap.getSingleton()
            .getMimeTypeFromExtension(mine.lowercase(Locale.ROOT)) ?: ""
        Log.e(getTag(), "path =$filePath ext = ${mine}mime = $extension")
        if (extension.startsWith("image/")) {
            addFile(filePath, FileCategory.IMAGE)
        } else if (extension.startsWith("video/")) {
            addFile(filePath, FileCategory.VIDEO)
        } else {
            ToastUtils.getInstance().showShort(activity.getString(R.string.supported_file_tip))
        }
    }

    /**
     * Set in onInit. Any method that touches it before onInit throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var toolsFragment: ToolsFragment
    /**
     * Category of the latest preview from onFilePreview, or null when the preview was cleared.
     */
    private var fileCategory: FileCategory? = null
    /**
     * Last list given to setShareMediaList. Other classes can read it, but only this class sets
     * it.
     */
    var mediaList: List<ShowingMediaData>? = null
        private set
    private var shareStoppedDialog: TipsDialog? = null
    private var leaveDialog: TipsDialog? = null
    private var exitRoomDialog: TipsDialog? = null
    private var cancelJoinDialog: TipsDialog? = null
    private var shareContentDialog: ShareContentDialog? = null
    /**
     * Filled by requestShareInfo when the fetch succeeds. It is the last fallback in
     * currentShareRoom.
     */
    private var shareRoom: ShareRoom? = null

    // Prefers the share info of the rooms, falling back to the one requested separately.
    private fun currentShareRoom(): ShareRoom? {
        // Share info that comes with the meeting room wins over the room's own, and both win over
        // the separately fetched shareRoom.
        var room: ShareRoom? = getMeetingRoom()?.share_info
        if (room == null) {
            room = getRoom()?.share_info
        }
        if (room == null) {
            room = shareRoom
        }
        return room
    }

    /**
     * Handed to the fragment so it can read share info when it needs it. It shows a toast whenever
     * no source has share info yet, and returns null in that case.
     */
    private val shareInfoProvider: () -> ShareRoom? = {
        val room = currentShareRoom()
        if (room == null) {
            ToastUtils.getInstance().showLong(activity.getString(R.string.mt_invite_state_err));
        }
        room
    }
    var listener: PresenterCallback? = null
    private var docPreviewDialog: DocPreviewListDialog? = null
    private var arguments: Bundle = Bundle()
    private var fragments = mutableListOf<BaseFragment>()
    private var uploadFileDialog: UploadFileDialogFragment? = null
    private var launcherIntentHelper: LauncherIntentHelper? = null
    /**
     * Maps the fragment's invite choice to a share target. 0 is WeChat, 1 is Moments, 2 is QQ, 3
     * is DingTalk, 4 is plain text and 5 is Lark, the last only if Lark is available. Any other
     * index does nothing, and missing share info shows a toast.
     */
    private var inviteCallback: (Int) -> Unit = {
        val shareInfo = currentShareRoom()
        Log.d(getTag(), "get share info = $shareInfo")
        if (shareInfo == null) {
            ToastUtils.getInstance().showLong(activity.getString(R.string.mt_invite_state_err));
        } else if (it == 0) {
            WeChatShare.share(activity, shareInfo, null)
        } else if (it == 1) {
            WeChatMomentsShare.share(activity, shareInfo, null)
        } else if (it == 2) {
            QQShare.share(activity, shareInfo, null)
        } else if (it == 3) {
            DingTalkShare.share(activity, shareInfo, null)
        } else if (it == 4) {
            TextShare.shareText(activity, shareInfo.full_text)
        } else if (it == 5) {
            if (LarkShare.isAvailable(activity)) {
                LarkShare.share(activity, shareInfo, null)
            }
        }
    }

    /**
     * True while the user is in the call. It starts as the constructor's defaultStartAudio and is
     * changed only by updateJoinStatus.
     */
    private var joinCall = defaultStartAudio
    /**
     * True means local audio is muted. It starts muted, and updateJoinStatus mutes it again on
     * every join or leave.
     */
    private var muteState = true
    /**
     * Cleared the first time onMembersChanged sees joined members, so the startup call status is
     * sent once.
     */
    private var initAudioPending = true
    /**
     * -1 means the member id is not known yet. updateMemberCallStatus fills it in lazily.
     */
    private var currentMemberId = -1

    override fun onClick(v: View?) {

    }

    override fun onInit() {
        docPreviewDialog = DocPreviewListDialog()
        fragments.clear()
        Log.d(getTag(), "init tools, defaultStartAudio=$defaultStartAudio")

        // The fragment must be assigned before initMuteState below, which reads it. listener is
        // copied here by value, so it must be set before onInit to reach the fragment.
        toolsFragment = ToolsFragment()
        toolsFragment.setMeetingInfo(getMeetingDetailInfo(), getRoom())
        toolsFragment.onJoinCallChanged(muteState)
        toolsFragment.setCallback(inviteCallback)
        toolsFragment.setPresenterListener(listener)
        toolsFragment.setRoomProvider(shareInfoProvider)
        // Toggles the call. In the call, status 0 leaves it. Out of the call, status 2 joins it
        // muted.
        toolsFragment.setSwitchWhiteboardCallback {
            Log.d(getTag(), "switchAudioOnOffCallback, current joinCall=$joinCall")
            if (joinCall) {
                updateJoinStatus(0)
            } else {
                updateJoinStatus(2)
            }
        }
        initMuteState()

        toolsFragment.setBottomToolsListener(object : OnBottomToolsClickListener {
            override fun onStorageGranted() {
                showNewFileDialog()
            }

            // Without mic permission this only requests it. The granted callback changes nothing,
            // so the user has to tap again. With permission, the passed flag becomes muteState and
            // remote audio is unmuted.
            override fun onVoiceStateChanged(open: Boolean) {
                if (!PermissionsUtil.getInstance().hasPermission(activity, Manifest.permission.RECORD_AUDIO)) {
                    PermissionsUtil.getInstance().requestPermission(activity, object : PermissionCallback {
                        override fun permissionGranted(permissions: Array<out String>?) {
                            Log.d(getTag(), "onChangeMuteState permissionGranted")
                        }

                        override fun permissionDenied(permissions: Array<out String>?) {
                            Log.d(getTag(), "onChangeMuteState permissionDenied")

                        }
                    }, Manifest.permission.RECORD_AUDIO)
                } else {
                    muteState = open
                    Log.d(getTag(), "onChangeMuteState, new muteState=$muteState")
                    toolsFragment.updateVoiceIcon(joinCall, muteState)
                    AsyncExecutor.execute {
                        AudioControl.muteAllLocalAudio(muteState)
                        AudioControl.muteAllRemoteAudio(false)
                    }
                }
            }

            // When the mic permission is granted after the request, the toggle runs from the grant
            // callback. When it is denied, nothing changes.
            override fun onQuickActionClicked() {
                val hasPermission =
                    PermissionsUtil.getInstance().hasPermission(activity, Manifest.permission.RECORD_AUDIO)
                Log.d(
                    getTag(),
                    "onVoiceMonitorClick, old muteState=${muteState}, hasMicPermission=${hasPermission}"
                )
                if (!hasPermission) {
                    PermissionsUtil.getInstance().requestPermission(activity, object : PermissionCallback {
                        override fun permissionGranted(permissions: Array<out String>?) {
                            Log.d(getTag(), "onVoiceMonitorClick permissionGranted")
                            toggleMuteState()
                        }

                        override fun permissionDenied(permissions: Array<out String>?) {
                            Log.d(getTag(), "onVoiceMonitorClick permissionDenied")
                        }

                    }, Manifest.permission.RECORD_AUDIO)
                } else {
                    toggleMuteState()
                }
            }
        })

        val container = rootView.findViewById<FrameLayout>(R.id.fl_content)
        val transaction = activity.supportFragmentManager.beginTransaction()
        // Replaces whatever is in fl_content, puts the change on the back stack under "Top", and
        // commits even if the activity's state has already been saved.
        transaction.replace(R.id.fl_content, toolsFragment).addToBackStack("Top").commitAllowingStateLoss()

        requestShareInfo()

        fragments.add(toolsFragment)
    }

    /**
     * Applies the starting flags. With defaultStartAudio false, joinCall is false, so local and
     * remote audio are both muted. With true, only local audio is muted.
     */
    private fun initMuteState() {
        Log.d(
            getTag(),
            "initMuteState muteState=$muteState, joinCall=$joinCall, muteAllLocalAudio=$muteState, muteAllRemoteAudio=${!joinCall}"
        )
        toolsFragment.updateVoiceIcon(joinCall, muteState)
        AudioControl.muteAllLocalAudio(muteState)
        AudioControl.muteAllRemoteAudio(!joinCall)
    }

    /**
     * Fetches only when no share info has been stored yet. Calling it again after a success just
     * logs.
     */
    private fun requestShareInfo() {
        if (shareRoom == null) {
            activity.lifecycleScope.launch(Dispatchers.IO) {
                Log.d(getTag(), "start getShareRoom, roomId=${getMeetingDetailInfo()?.roomId}")
                // This local val shadows the field, which is why the assignment below uses the
                // qualified this.
                val shareRoom: MiteeBaseResp<ShareRoom>? =
                    HttpApi.get(HttpModule.ROOM)
                        ?.getShareRoom(UserManager.getCurrentUser()?.access_token, getMeetingDetailInfo()?.roomId, AppConfig.CLIENT_ID)
                Log.d(getTag(), "end getShareRoom, roomId=${getMeetingDetailInfo()?.roomId}, resp=${shareRoom}")
                // The result is handled on the main thread. A failed response, or one with no
                // data, shows a toast and leaves the field null.
                GlobalScope.launch(Dispatchers.Main) {
                    if (shareRoom == null || !shareRoom.isSuccess || shareRoom.data == null) {
                        ToastUtils.getInstance().showShort(activity.resources.getString(R.string.mt_get_share_info_err))
                    } else {
                        this@ToolsWrapperPresenter.shareRoom = shareRoom.data
                    }
                }
            }
        } else {
            Log.d(getTag(), "use preload share info.")
        }
    }

    private var confirmJoinCallDialog: ConfirmJoinCallDialog? = null
    /**
     * Out of the call, a tap asks to join through the confirm dialog rather than changing the mute
     * state. In the call it flips muteState. For example, muted true becomes false, which reports
     * status 1, unmutes local audio and keeps remote audio on. Muting again reports status 2.
     */
    private fun toggleMuteState() {
        if (!joinCall) {
            showConfirmJoinCallDialog()
        } else {
            muteState = !muteState
            Log.d(getTag(), "onChangeMuteState, new muteState=$muteState, joinCall=$joinCall")
            toolsFragment.updateVoiceIcon(joinCall, muteState)
            updateMemberCallStatus(if (muteState) 2 else 1)
            AsyncExecutor.execute {
                AudioControl.muteAllLocalAudio(muteState)
                AudioControl.muteAllRemoteAudio(false)
            }
        }
    }

    /**
     * The dialog is made once and reused. Its confirm callback is set again on each show.
     */
    private fun showConfirmJoinCallDialog() {
        if (confirmJoinCallDialog == null) {
            confirmJoinCallDialog = ConfirmJoinCallDialog()
        }
        confirmJoinCallDialog?.setOnConfirmCallback {
            Log.d(getTag(), "confirmJoinCallDialog click confirm, open local mute now.")
            // This joins the call muted. Since joinCall is now true, updateJoinStatus has already
            // unmuted remote audio, and the next line unmutes it again.
            updateJoinStatus(2)
            AudioControl.muteAllRemoteAudio(false)
        }
        confirmJoinCallDialog?.show(activity.supportFragmentManager, "ConfirmJoinCallDialog")
    }

    /**
     * The member lists are pushed to the fragment on every change. The startup status 2 is sent
     * only when defaultStartAudio is true, at most once, and only after at least one joined member
     * is present.
     */
    override fun onMembersChanged() {
        toolsFragment.updateMembers(
            getMemberHelper()?.getOnlineMembers(),
            getMemberHelper()?.getOfflineMembers(),
            getMemberHelper()?.getAllMembers()
        )

        if (defaultStartAudio) {
            if (initAudioPending) {
                val members = getMemberHelper()?.getJoinedMembers()
                if (!members.isNullOrEmpty()) {
                    Log.d(getTag(), "init audio status, joinCall=$joinCall, mute=$muteState")
                    initAudioPending = false
                    toolsFragment.updateVoiceIcon(joinCall, muteState)
                    updateMemberCallStatus(2)
                }
            }
        }
    }

    override fun onRelease() {
        super.onRelease()
    }

    /**
     * EventBus delivers this on a background thread. Only a MemberListHelper is refreshed, and any
     * other helper type is skipped.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun refreshMemberInfoUpdate(ev: RoomMemberChanage) {
        Log.e("MiteeApp", "rect list refresh")
        val helper = getMemberHelper()
        if (helper is MemberListHelper) {
            helper.refresh()
        }
    }

    /**
     * The registration check keeps a second register call from reaching EventBus, which rejects
     * duplicate subscribers.
     */
    open fun registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    open fun unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    fun showShareStoppedDialog() {
        if (shareStoppedDialog == null) {
            shareStoppedDialog = TipsDialog(
                activity,
                "你共享的内容已退到后台",
                "若无需再次使用，可点击「结束我的共享」来结束",
                activity.getString(R.string.mt_ok)
            ) {

            }
        }
        shareStoppedDialog?.show()
    }

    /**
     * The dialog is built once, so the exitRoom lambda from the first call stays in use. Confirm
     * exits. Any other choice opens the cancel-join dialog, but only while the activity is valid.
     */
    open fun showExitRoomDialog(exitRoom: (Boolean) -> Unit) {
        if (exitRoomDialog == null) {
            exitRoomDialog = TipsDialog(
                activity,
                activity.getString(R.string.mt_invision_live_tips),
                activity.getString(R.string.mt_company_or_organization),
                activity.getString(R.string.mt_exit),
                activity.getString(R.string.cancel),
                com.tencent.trtc.screenshare.R.color.mitee_exit_cancel_color,
                com.tencent.trtc.screenshare.R.color.mitee_common_color
            ) { isConfirm, _ ->
                if (isConfirm) {
                    exitRoom(false)
                } else if (!ActivityUtils.isInvalid(activity)) {
                    showCancelJoinDialog(exitRoom)
                }
            }
        }
        exitRoomDialog?.show()
    }

    /**
     * Unregisters from EventBus and removes the item listener from the share dialog.
     */
    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        shareContentDialog?.setOnItemSelected(null)
    }

    private fun showCancelJoinDialog(exit: (Boolean) -> Unit) {
        if (cancelJoinDialog == null) {
            // Auto-dismiss is off, so the callback dismisses on its own. Exit dismisses and
            // leaves. "Continue" dismisses the dialog while the activity is still valid.
            cancelJoinDialog = TipsDialog(
                activity,
                activity.getString(R.string.mt_cancel_join_dialog_title),
                activity.getString(R.string.mt_cancel_join_dialog_content),
                activity.getString(R.string.mt_exit),
                activity.getString(R.string.mt_continue_join),
                com.tencent.trtc.screenshare.R.color.mitee_exit_cancel_color,
                com.tencent.trtc.screenshare.R.color.mitee_common_color
            ) { isConfirm, _ ->
                if (isConfirm) {
                    cancelJoinDialog?.dismiss()
                    exit(false)
                } else if (!ActivityUtils.isInvalid(activity)) {
                    cancelJoinDialog?.dismiss()
                }
            }
            cancelJoinDialog?.setAutoDismiss(false)
        }
        cancelJoinDialog?.show()
    }

    /**
     * Stores the list for readers of mediaList and passes it straight to the fragment.
     */
    override fun setShareMediaList(v: List<ShowingMediaData>?) {
        mediaList = v
        toolsFragment.setShareMediaList(v)
    }

    /**
     * The fragment is updated for every preview, including null, which clears it. Only DOC
     * previews go on to build the page list for the preview dialog.
     */
    override fun onFilePreview(data: FilePreviewData?, isSelf: Boolean) {
        val fc = data?.fileCategory
        fileCategory = fc
        // Sharing counts as self only when a preview is present.
        val finalIsSelf = data != null && isSelf
        Log.e(getTag(), "open isself = $finalIsSelf")
        activity.lifecycleScope.launch(Dispatchers.Main) {
            toolsFragment.onFileCategoryChanged(fileCategory)
            toolsFragment.onPreviewChanged(data)
            toolsFragment.selfSharing = finalIsSelf
        }

        if (data == null || data.fileCategory != FileCategory.DOC) {
            Log.e(getTag(), "unsupported category show preview dialog")
            return
        }
        getPresenterScope().launch(Dispatchers.IO) {
            val previewList = mutableListOf<SpeechPreviewItem>()
            var selectPage = 0
            var hadSelect = false
            data.previewUrlList.onEachIndexed { index, s ->
                val item = SpeechPreviewItem()
                item.url = s
                // initPage counts from 1 and is clamped at 0. For example, initPage 3 checks index
                // 2 and selects page 2, while initPage 0 or 1 checks index 0. An initPage past the
                // list end checks no item and leaves selectPage at 0.
                item.isCheck = index == Math.max(data.initPage - 1, 0)
                if (!hadSelect) {
                    if (item.isCheck) {
                        hadSelect = true
                        selectPage = Math.max(data.initPage - 1, 0)
                    }
                }
                previewList.add(item)
            }

            // The page count and the dialog data are set back on the main thread.
            getPresenterScope().launch(Dispatchers.Main) {
                toolsFragment.updatePage(selectPage, previewList.size)
                docPreviewDialog?.setData(previewList, selectPage)
            }
        }
    }

    /**
     * Sends call_status for this member's activity record. updateJoinStatus sends 0 or 2, and the
     * toggle sends 1 or 2. Nothing is sent while activity_id is empty or the member id is still
     * -1.
     */
    fun updateMemberCallStatus(status: Int) {
        if (currentMemberId == -1) {
            // The id is looked up again on each call until it is found, and then it is reused.
            currentMemberId = findCurrentMemberId()
        }
        val activityId = getRoom()?.activity_id
        Log.d(
            getTag(),
            "updateMemberCallStatus, callStatus=${status}, activityId=$activityId, currMemberId=${currentMemberId}"
        )

        if (!TextUtils.isEmpty(activityId) && currentMemberId != -1) {
            val jobj = JSONObject()
            jobj["activity_id"] = activityId
            jobj["id"] = currentMemberId
            jobj["call_status"] = status
            Log.d(getTag(), "real updateMemberInfo")
            UI.runAsync(getPresenterScope()) {
                val engine: HttpEngine = ApiFactory.getEngine()
                val api = engine.getService(HttpConfig2.ACTIVITY) as ActivityApi?
                var ret: Any? = null
                if (api != null) {
                    ret = api.updateMemberInfo(
                        UserManager.getCurrentUser()?.access_token, jobj.toJSONString()
                    )
                }
                Log.d(getTag(), "updateMemberInfo ret=$ret")
            }
        }
    }

    /**
     * Any positive status counts as joined. Join and leave both reset to muted, and remote audio
     * is muted only when leaving. For example, status 0 sets joinCall false and mutes both local
     * and remote audio.
     */
    private fun updateJoinStatus(status: Int) {
        this.joinCall = status > 0
        Log.d(getTag(), "updateJoinStatus : $status, new joinCall=$joinCall")
        this.muteState = true

        updateMemberCallStatus(status)
        toolsFragment.updateVoiceIcon(joinCall, muteState)
        AudioControl.muteAllLocalAudio(muteState)
        AudioControl.muteAllRemoteAudio(!joinCall)
    }

    open fun confirmExit(exit: (Boolean) -> Unit) {
        // When the user is the only member and the only joined member, the exit runs at once
        // without a dialog.
        if (getMemberHelper()?.getAllMembers()?.size == 1 && getMemberHelper()?.getJoinedMembers()?.size == 1) {
            exit(false)
        } else {
            val title = activity.getString(R.string.mt_leave_title)
            val confirmOps = activity.getString(R.string.mt_leave)

            // Built once, so the first exit lambda stays in use. The exit runs only when the
            // callback reports not-confirmed.
            if (leaveDialog == null) {
                leaveDialog = TipsDialog(
                    activity, title, "", activity.getString(R.string.mt_move),
                    confirmOps,
                    com.tencent.trtc.screenshare.R.color.mitee_exit_cancel_color,
                    com.tencent.trtc.screenshare.R.color.miitee_join_err
                ) { isConfirm, _ ->
                    if (!isConfirm) {
                        exit(false)
                    }
                }
            }
            leaveDialog?.show()
        }
    }

    /**
     * pos is a zero-based page index, and it is sent to both the fragment and the preview dialog.
     */
    fun setPreviewPage(pos: Int) {
        toolsFragment.updatePageIndex(pos)
        docPreviewDialog?.setPage(pos)
    }

    fun setMemberCounts(map: Map<String, Int>?) {
        toolsFragment.updateMemberStatus(map)
    }

    /**
     * Event pages count from 1. Page 1 becomes index 0.
     */
    fun onImageScaleEvent(event: ImageScaleEvent?) {
        if (event != null) {
            toolsFragment.updatePageIndex(event.page - 1)
            docPreviewDialog?.setPage(event.page - 1)
        }
    }

    open fun showDocPreviewList() {
        // Page changes in the dialog go to the listener first, and then the fragment's index is
        // set from the 1-based page.
        docPreviewDialog?.setOnImageScaleListener {
            Log.e("AAA", "preview dialog change ev = ${JSON.toJSONString(it)}")
            listener?.onImageScale(it)
            toolsFragment.updatePageIndex(it.page - 1)
        }
        docPreviewDialog?.show(activity.supportFragmentManager, "preview")
    }

    open fun showNewFileDialog() {
        // The same Bundle is reused, and only self_file is refreshed before each show. An existing
        // dialog gets it through its arguments.
        arguments.putBoolean("self_file", isSelfFile())

        if (shareContentDialog == null) {
            shareContentDialog = ShareContentDialog.newInstance(arguments)
        } else {
            shareContentDialog!!.arguments = arguments
        }
        // The item handler is set again on each show. onDestroy clears it.
        shareContentDialog!!.setOnItemSelected { params ->
            when (params) {
                "select_album" -> {
                    launcherIntentHelper?.openImagePicker()
                }
                "screen_share" -> {
                    getMiteeController()?.startScreenShare()
                }
                "cloud_share" -> {
                    getMiteeController()?.startCloudShare()
                }
                "white_board" -> {
                    // When the fragment returns null from the whiteboard switch, the listener
                    // opens the whiteboard instead.
                    if (toolsFragment.switchToWhiteBoard() == null) {
                        listener?.openWhiteBoard()
                    }
                }
                "end_share" -> {
                }
            }
        }
        shareContentDialog!!.show(activity.supportFragmentManager, "New File Dialog")
    }

    /**
     * Returns the id of the first joined member whose uid and device id both match this user and
     * device, or -1 if there is no match or no member helper.
     */
    private fun findCurrentMemberId(): Int {
        val uid = UserManager.getImUserInfo().uid
        val deviceId = DeviceIdentity.getDeviceId()
        val members = getMemberHelper()?.getJoinedMembers()
        members?.let { list ->
            list.onEach {
                if (it.uid == uid && it.did == deviceId) {
                    return it.id
                }
            }
        }
        return -1
    }

    /**
     * One upload dialog is reused. Each call replaces its path, where null becomes empty, and its
     * category ordinal, then shows it.
     */
    private fun addFile(path: String?, fc: FileCategory) {
        if (uploadFileDialog == null) {
            uploadFileDialog = UploadFileDialogFragment()
        }
        uploadFileDialog?.arguments = Bundle().apply {
            putString("path", path ?: "")
            putInt("fc", fc.ordinal)
        }
        // Only a non-null result is passed on to the listener as an added file.
        uploadFileDialog?.resultCallback = { bean ->
            bean?.let {
                listener?.onFileAdded(it)
            }
        }
        uploadFileDialog?.show(activity.supportFragmentManager, "upload file")
    }

    /**
     * What the tools and the sharer list ask of the meeting; a meeting handles what it offers.
     */
    interface PresenterCallback {
        /**
         * Every member has an empty default body or forwards to another member, so an implementer
         * overrides only what it handles.
         */
        fun onStartShare() {}
        fun onFileAdded(bean: FileData) {}
        fun onImageScale(event: ImageScaleEvent) {}
        fun onOpenFile(path: String?, isDoc: Boolean) {}
        fun onShowStateChanged(isShow: Boolean) {}
        fun openWhiteBoard() {}
        fun onStopShare() {}
        fun onPreviewClosed() {}
        fun onToolsHidden() {}
        fun onMuteChanged(muted: Boolean) {}
        fun onFullscreenRequested() {}
        fun onWhiteboardRequested() {}
        fun onDocPreviewRequested() {}
        fun onTopMediaCleared() {}
        fun onTopMediaChanged() {}

        /** A shared file (its media id) is to be shown (true) or its share ended (false). */
        fun onShareStateChanged(mediaId: String?, share: Boolean) {}
        /**
         * This one and onTopMediaSet forward by default to onShareStateChanged and
         * onTopMediaChanged, so overriding those methods covers both names.
         */
        fun onShareStatusChanged(mediaId: String?, share: Boolean) = onShareStateChanged(mediaId, share)

        /** A shared file was put on top for everyone. */
        fun onTopMediaSet() = onTopMediaChanged()
    }

}
