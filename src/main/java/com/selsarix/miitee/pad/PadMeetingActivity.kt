/*
 * Runs the tablet meeting screen on top of MeetingActivity. When PadBindManager reports screen
 * mode it keeps the base content layout; otherwise it installs a
 * PadMeetingContainerWrapperPresenter, which then also serves as containerPresenter. The tools
 * bar's back and stop-share buttons, whiteboard creation and cross-screen restore all change that
 * presenter's sharing flag and reopen previews from its shareFilePreviewData. Leaving, whether by
 * back press, kick-off, pad exit, main-screen IM messages or an empty screen-activity query, ends
 * in exitRoom, which may ask for confirmation before handing over to the base exitRoom. EventBus
 * handlers follow the main screen's status and the bound screen's reported speaker support.
 */
package com.selsarix.miitee.pad

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.alibaba.fastjson.JSON
import com.selsarix.miitee.R
import com.selsarix.miitee.dialog.ConfirmDialog
import com.selsarix.miitee.dialog.InviteScreenDialog
import com.selsarix.miitee.dialog.PadScreenVolumeControlDialog
import com.selsarix.miitee.dialog.fragment.JoinCallDialog
import com.selsarix.miitee.event.ScreenShadowUpdateEvent
import com.selsarix.miitee.meeting.v2.MeetingActivity
import com.selsarix.miitee.meeting.v2.view.OverlayPresenter
import com.selsarix.miitee.meeting.v2.view.ToolsLayoutPresenter
import com.selsarix.miitee.util.StatusBarHelper
import com.selsarix.miitee.util.ToastHelper
import com.selsarix.mitee.cos.data.FileCategory
import com.selsarix.mitee.cos.data.FilePreviewData
import com.selsarix.mitee.container.BaseContainer
import com.selsarix.mitee.container.PadEmptyContainer
import com.selsarix.mitee.AppConfig2
import com.selsarix.mitee.http.ApiFactory
import com.selsarix.mitee.http.HttpConfig2
import com.selsarix.mitee.http.data.room.MiteeRoomMember
import com.selsarix.mitee.imlib.IMiteeMsg
import com.selsarix.mitee.screen.bind.BindScreenManager
import com.selsarix.mitee.tv.utils.TvUtils
import com.selsarix.mitee.user.UserManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PadMeetingActivity : MeetingActivity() {
    private var toolsLayout: ToolsLayoutPresenter? = null
    private var whiteBoardDialog: ConfirmDialog? = null
    /**
     * Set only in onPadExit; while true, exitRoom checks client and member counts and may show a
     * confirm dialog instead of leaving at once.
     */
    private var padExited = false
    private var inviteScreenDialog: InviteScreenDialog? = null
    private var joinCallDialog: JoinCallDialog? = null
    /**
     * Snapshot of memberHelper.members taken after each member load and handed to joinCallDialog.
     */
    private var members: List<MiteeRoomMember>? = null
    private var screenVolumeDialog: PadScreenVolumeControlDialog? = null
    private var padPresenter: PadMeetingContainerWrapperPresenter? = null
    /**
     * One Bundle reused by every onControlScreen call, so a key set earlier keeps its old value
     * when a later member has that field empty.
     */
    private val screenArgs = Bundle()

    companion object {
        // Kept in the companion object, so the flag outlives any single activity instance. This
        // class sets it to true on a positive exit type, on kick-off, on pad exit and on back
        // press in screen mode; it is only cleared through setExitMeetingClick.
        private var exitMeetingClick = false

        fun isExitMeetingClick(): Boolean {
            return exitMeetingClick
        }

        fun setExitMeetingClick(exitClick: Boolean) {
            exitMeetingClick = exitClick
        }
    }

    private var exitDialog: ConfirmDialog? = null

    override fun isFullScreenMode(): Boolean {
        return false
    }

    /**
     * Callable taking (hasRemoteAudio, hasLocal); it updates the voice icon only while the current
     * container is a PadEmptyContainer, and every other container ignores the call.
     */
    private inner class OnCallListener : (Boolean, Boolean) -> Unit {
        override fun invoke(hasRemoteAudio: Boolean, hasLocal: Boolean) {
            if (this@PadMeetingActivity.containerPresenter != null && this@PadMeetingActivity.containerPresenter?.currentContainer is PadEmptyContainer) {
                (this@PadMeetingActivity.containerPresenter?.currentContainer as PadEmptyContainer).updateVoiceIcon(hasRemoteAudio, hasLocal)
            }
        }
    }

    /**
     * In screen mode the TvUtils flag is set before the base layout is built. Otherwise the pad
     * presenter is created, registered and stored as containerPresenter, so later base-class calls
     * reach it.
     */
    override fun initContentLayout() {
        if (PadBindManager.isScreenMode()) {
            TvUtils.setScreenMode(true)
            super.initContentLayout()
        } else {
            //pad 应用启动后就默认有一个空容器
            padPresenter = PadMeetingContainerWrapperPresenter(this, findViewById(R.id.contentWrapper))
            addPresenter(padPresenter!!)
            containerPresenter = padPresenter
        }
    }

    override fun initOverlayLayout() {
        overlayPresenter = OverlayPresenter(this, findViewById(R.id.overlay_container) as ViewGroup)
        addPresenter(overlayPresenter!!)
    }


    override fun initToolsLayout() {
        toolsLayout = ToolsLayoutPresenter(this, findViewById(R.id.pad_tools_layout))
        // Relies on initContentLayout having set containerPresenter already; if it is null, the
        // tools layout is never bound to a container.
        containerPresenter?.bindToolsLayout(toolsLayout!!)
        toolsPresenter = toolsLayout!!
        // Button code 1 is back and 2 is stop share; any other code is ignored.
        toolsLayout?.setOnButtonClickListener { v ->
            when (v) {
                1 -> {
                    Log.d(TAG, "on click back btn.")
                    // Back clears the sharing flag, then reopens the preview from the stored share
                    // data and its shown, shared and from values, which returns the view to the
                    // shared file.
                    if (containerPresenter is PadMeetingContainerWrapperPresenter) {
                        //后退按钮点击
                        var p = containerPresenter as PadMeetingContainerWrapperPresenter
                        p.setSharing(false)
                        p.openFilePreview(
                            p.shareFilePreviewData, p.previewShown,
                            p.previewShared, p.previewFrom
                        )
                    }
                }
                2 -> {
                    Log.d(TAG, "on click stop share btn.")
                    // Stopping tells the container (empty string, true), clears the activity's
                    // screen-sharing state, and clears the pad presenter's sharing flag if one is
                    // in use.
                    containerPresenter?.onStopShare("", true)
                    setScreenSharing(false)
                    if (containerPresenter is PadMeetingContainerWrapperPresenter) {
                        var p = containerPresenter as PadMeetingContainerWrapperPresenter
                        p.setSharing(false)
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarHelper.setTranslucent(this)
        StatusBarHelper.setLightMode(this)
        // A whiteboard is opened as soon as the activity is created when the base class asks for
        // one.
        if (isCreateWhiteBoard) {
            createWhiteBoard()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after base teardown; it does nothing if the invite dialog was never created.
        inviteScreenDialog?.stopHelper()
    }

    override fun onMemberLoaded() {
        super.onMemberLoaded()
        memberHelper.allMembers
        memberHelper.refreshMembers()
        members = memberHelper.members
        // Posted to Main through lifecycleScope, so it is dropped once the lifecycle ends. It also
        // does nothing until onResume has created joinCallDialog.
        lifecycleScope.launch(Dispatchers.Main) {
            joinCallDialog?.refreshTalkers(members, AppConfig2.getPlatform())
        }
    }

    override fun onExitRoom(exitType: Int) {
        // Only a positive exitType counts as an exit click; zero or negative values go straight to
        // the base.
        if (exitType > 0) {
            Log.d(TAG, "PadMeetingActivity onExitRoom, set isExitMeetingClick true.")
            exitMeetingClick = true
        }
        super.onExitRoom(exitType)
    }

    override fun onKickOff() {
        Log.d(TAG, "PadMeetingActivity onKickOff, set isExitMeetingClick true.")
        exitMeetingClick = true
        super.onKickOff()
    }

    override fun onReceiveScreenOn() {
        Log.d(TAG, "onReceiveScreenOn")
        // The query runs on IO. The room is left only when the response succeeds and its data is a
        // non-null empty list: data [] leads to exitRoom(true), while null data or a failed
        // response keeps the user in the room.
        lifecycleScope.launch(Dispatchers.IO) {
            var resp = ApiFactory.create(HttpConfig2.SCREEN_SERVICE)?.queryScreenActivity(
                UserManager.getUserInfo()?.access_token
            )
            Log.d(TAG, "queryScreenActivity resp=" + resp?.toString())
            if (resp != null && resp.isSuccess) {
                val roomList = resp.data as List<*>?
                var mainScreenNotHasMeeting = roomList != null && roomList.isEmpty()
                if (mainScreenNotHasMeeting) {
                    Log.d(TAG, "resp is success and main screen not has meeting activity, exit room now.")
                    exitRoom(true)
                }
            }
        }
    }

    fun hideTools() {
        // Posted to Main, so hideTools and showTools can be called from any thread.
        lifecycleScope.launch(Dispatchers.Main) {
                toolsPresenter?.rootView?.visibility = View.GONE
        }
    }

    fun showTools() {
        lifecycleScope.launch(Dispatchers.Main) {
            toolsPresenter?.rootView?.visibility = View.VISIBLE
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onIMiteeMsg(iMiteeMsg: IMiteeMsg) {
        Log.d(TAG, "receive onIMiteeMsg : $iMiteeMsg")
        // Only "MeetingScreen" messages are handled. OnOffline leaves with a toast once the main
        // screen goes offline. ExitRoom leaves only if the main screen sent it for the current
        // room's activity_id.
        if ("MeetingScreen" == iMiteeMsg.key) {
            // A null subKey becomes "" and matches neither branch.
            var subKey = iMiteeMsg.subKey ?: ""
            if ("OnOffline" == subKey) {
                var meetingScreenMsg = MeetingScreenMsg(iMiteeMsg)
                if(meetingScreenMsg.isMainScreen && !meetingScreenMsg.isOnline){
                    ToastHelper.getInstance().showToast(getString(R.string.mitee_screen_offline_and_exit_room))
                    exitRoom(true)
                }
            }else if ("ExitRoom" == subKey) {
                var meetingScreenMsg = MeetingScreenMsg(iMiteeMsg)
                Log.d(TAG, "receive ExitRoom, isMainScreen="
                        + meetingScreenMsg.isMainScreen + ", activityId="
                        + meetingScreenMsg.activityId
                        + ", currentActivityId=" + room?.activity_id)
                if(meetingScreenMsg.isMainScreen && meetingScreenMsg.activityId == room?.activity_id){
                    exitRoom(true)
                }
            }
        }
    }

    override fun onPadExit() {
        super.onPadExit()
        Log.d(TAG, "onPadExit")
        exitMeetingClick = true
        // Setting padExited before exitRoom lets exitRoom ask for confirmation while others remain
        // in the room.
        padExited = true
        exitRoom(true)
    }


    override fun onWhiteBoardClick() {
        Log.d(TAG, "onWhiteBoard click")
        val container = containerPresenter?.currentContainer
        // The confirm dialog appears only when a PadEmptyContainer is previewing a file whose
        // category is not WHITE_BOARD. A null category, or any other container, creates the
        // whiteboard directly.
        if (container is PadEmptyContainer) {
            var curPreviewFileData = container.currentFilePreviewData
            var fileCategory = curPreviewFileData?.fileCategory
            Log.d(TAG, "onWhiteBoard clickfileCategory => " + fileCategory)
            if (fileCategory != null && fileCategory != FileCategory.WHITE_BOARD) {
                // Built once and reused. Confirming creates the whiteboard; cancelling does
                // nothing.
                if (whiteBoardDialog == null){
                    whiteBoardDialog = ConfirmDialog(this, getString(R.string.mitee_whiteboard_mask_title), getString(
                        R.string.mitee_whiteboard_mask_desc),getString(R.string.mitee_confirm),getString(
                        R.string.mitee_dialog_cancel),com.tencent.trtc.screenshare.R.color.mitee_exit_cancel_color,
                        com.tencent.trtc.screenshare.R.color.mitee_common_color) { isCancel, _ ->
                        if (!isCancel) {
                            createWhiteBoard()
                        }
                    }
                }
                whiteBoardDialog?.show()
                // Returns here so that the whiteboard is created only from the dialog's confirm
                // callback.
                return
            }
        }
        createWhiteBoard()
    }

    private fun createWhiteBoard() {
        Log.d(TAG, "PadMeetingActivity create with whiteboard")
        //有在共享 那么点白板创建时 预览一个容器
        val whiteboardPreviewData = FilePreviewData()
        whiteboardPreviewData.fileCategory = FileCategory.WHITE_BOARD
        // The preview is tagged with the current IM uid, which lets exitRoom later recognise it as
        // this user's own share.
        whiteboardPreviewData.userId = UserManager.getImUserInfo().uid

        lifecycleScope.launch(Dispatchers.IO) {
            // The room id is fetched on IO. A null presenter or id does nothing, and only ids >= 0
            // open the preview: 0 opens with wbRoomId "0", while -1 is skipped.
            containerPresenter?.getWhiteBoardRoomId()?.let { id ->
                Log.d(TAG, "create whiteboard id = $id")
                if (id >= 0) {
                    whiteboardPreviewData.wbRoomId = id.toString()
                    // Switches back to Main before marking the pad presenter as sharing and
                    // opening the preview.
                    withContext(Dispatchers.Main) {
                        Log.d(TAG, "open pad containerPresenter")
                        (containerPresenter as? PadMeetingContainerWrapperPresenter)?.setSharing(true)
                        containerPresenter?.openFilePreview(whiteboardPreviewData, true)
                    }
                }
            }
        }
    }


    override fun initLayout() {
        contentView = layoutInflater.inflate(R.layout.activity_pad_meeting, null)
        setContentView(contentView)
    }

    override fun afterContainerSwitched(container: BaseContainer) {
        Log.d(TAG, "afterContainerSwitched, container=" + container)
        super.afterContainerSwitched(container)
        // After the base switch, the pad container's share corner badge is set from the wrapper's
        // current shareFilePreviewData. The tools layout is then updated on Main.
        if (container is PadEmptyContainer) {
            if (containerPresenter is PadMeetingContainerWrapperPresenter) {
                //容器切换时 需要匹配右上角共享的角标显示
                Log.d(TAG, "afterContainerSwitched, currentFilePreviewData=" + (containerPresenter as PadMeetingContainerWrapperPresenter).shareFilePreviewData)
                (container as PadEmptyContainer).setShareScreenCornerVisible((containerPresenter as PadMeetingContainerWrapperPresenter).shareFilePreviewData)
            }
        }
        lifecycleScope.launch(Dispatchers.Main) {
            toolsLayout?.onContainerSwitched(container)
        }
    }

    override fun onBackPressed() {
        // In screen mode, back marks an exit click and leaves the room instead of running the
        // default back handling.
        if (PadBindManager.isScreenMode()) {
            exitMeetingClick = true
            exitRoom(true)
        } else {
            super.onBackPressed()
        }
    }

    override fun showInviteDialog() {
        super.showInviteDialog()
        // The dialog is created once; the room id and room code are refreshed from
        // meetingDetailInfo on each show.
        if (inviteScreenDialog == null) {
            inviteScreenDialog = InviteScreenDialog()
        }
        inviteScreenDialog?.setRoomId(meetingDetailInfo?.roomId)
        inviteScreenDialog?.setRoomCode(meetingDetailInfo?.roomCode)
        inviteScreenDialog?.show(supportFragmentManager, "inviteScreenDialog")
    }

    override fun exitRoom(force: Boolean) {
        Log.d(TAG, "pad exit, current container=" + padPresenter?.currentContainer)
        // If the pad container holds share data created by the current IM user, that data is
        // copied into previewData and the container is marked isSelf before any exit path runs.
        if (padPresenter?.currentContainer is PadEmptyContainer) {
            Log.d(TAG, "pad exit, current data=" + padPresenter?.shareFilePreviewData)
            padPresenter?.shareFilePreviewData?.let { data ->
                Log.d(
                    TAG,
                    "curPreviewFileData.uid=" + data.userId + ", current user id=" + UserManager.getImUserInfo().uid
                )
                if (data.userId == UserManager.getImUserInfo().uid) {
                    padPresenter?.previewData = data
                    Log.d(TAG, "compat set baseIsSelf true")
                    padPresenter?.currentContainer?.isSelf = true
                }
            }
        }
        //副屏退出且客户端数或成员数不为1时 弹出确认框
        if (padExited && (memberHelper.clients.size != 1
                    || memberHelper.members.size != 1)
        ) {
            var title = getString(R.string.mitee_screen_still_in_room)
            var cancelText = getString(R.string.mitee_just_exit_room)
            // If the activity is already destroyed, this returns without showing the dialog and
            // without exiting.
            if(isDestroyed){
                return
            }
            // Built once and reused. Confirm calls the base exitRoom; cancel leaves nothing more
            // to do here.
            if (exitDialog == null) {
                exitDialog = ConfirmDialog(this, title, "",
                    getString(R.string.mitee_confirm),cancelText,com.tencent.trtc.screenshare.R.color.mitee_exit_cancel_color,
                    com.tencent.trtc.screenshare.R.color.miitee_join_err) { isCancel, _ ->
                    if (!isCancel) {
                        super.exitRoom(true)
                    }
                }
            }
            exitDialog?.show()
        }else{
            super.exitRoom(true)
        }
    }

    override fun onControlScreen(v: View) {
        //点击后 弹出screen dialog 并设置位置
        var location = IntArray(2)
        // The anchor is the horizontal centre of the bottom edge of v in window coordinates.
        // Example: x=100, width 40, y=20, height 30 gives (120, 50).
        v.getLocationInWindow(location)
        var x = location[0]
        var y = location[1]
        Log.d(TAG, "w=" + v.width + " h= "+ v.height +" x=" + x + " y=" + y)
        var screenInfo = BindScreenManager.getBindScreenData()
        var screenUid = screenInfo?.screen_uid
        var screenMiteRoomMember: MiteeRoomMember? = null
        // Scans every member for the bound screen's uid; the last match wins, and with no match
        // nothing is shown.
        for(member in memberHelper.allMembers){
            if (TextUtils.equals(screenUid, member.uid)){
                screenMiteRoomMember = member
            }
        }
        Log.d(TAG,"screenUid:$screenUid" + " screenMiteRoomMember=" + screenMiteRoomMember)
        if (screenMiteRoomMember != null) {
            // Created once from the first matching member and anchor. Later calls refresh the
            // values only through the arguments bundle set below.
            if (screenVolumeDialog == null){
                screenVolumeDialog = PadScreenVolumeControlDialog.newInstance(screenMiteRoomMember.title,
                    screenMiteRoomMember.nickname,screenMiteRoomMember.uid, screenMiteRoomMember.im_uid,
                    x + v.width / 2,y + v.height, room?.activity_id ?: "", screenMiteRoomMember.id)
            }
            if (!TextUtils.isEmpty(screenMiteRoomMember.title)) {
                screenArgs.putString("from", screenMiteRoomMember.title)
            }
            if (!TextUtils.isEmpty(screenMiteRoomMember.nickname)) {
                screenArgs.putString("deviceName", screenMiteRoomMember.nickname)
            }
            if (!TextUtils.isEmpty(screenMiteRoomMember.uid)) {
                screenArgs.putString("screen_uid", screenMiteRoomMember.uid)
            }
            if (!TextUtils.isEmpty(screenMiteRoomMember.im_uid)) {
                screenArgs.putString("screen_im_uid", screenMiteRoomMember.im_uid)
            }
            if (!TextUtils.isEmpty(screenMiteRoomMember.im_uid)) {
                screenArgs.putString("screen_im_uid", screenMiteRoomMember.im_uid)
            }
            screenArgs.putInt("middleX", x + v.width / 2)
            screenArgs.putInt("middleY", y + v.height)
            meetingDetailInfo?.roomCode?.let { screenArgs.putString("roomCode", it) }
            (screenVolumeDialog as PadScreenVolumeControlDialog).arguments = screenArgs
            // When the dialog closes, the control button tint on the pad container is reset.
            screenVolumeDialog?.setDismissCallback {
                Log.d(TAG, "pad screenVolume dismiss")
                if (containerPresenter?.currentContainer is PadEmptyContainer) {
                    (containerPresenter?.currentContainer as PadEmptyContainer).setControlBtnTint("#0dffffff")
                }
            }
            (screenVolumeDialog as PadScreenVolumeControlDialog).show(supportFragmentManager,"screen volume")
        }
    }

    override fun onCrossScreen(): Boolean {
        super.onCrossScreen()
        Log.d(TAG, "onCrossScreen")
        //点击投屏按钮后 获取共享的文件信息并恢复预览
        if (containerPresenter != null && containerPresenter is PadMeetingContainerWrapperPresenter) {
            var presenter = containerPresenter as PadMeetingContainerWrapperPresenter
            lifecycleScope.launch(Dispatchers.IO) {
                var fileData = presenter?.shareFilePreviewData
                // isNeedQueryShare is consumed once: the first call fetches share data for the
                // room, and later calls reuse the stored shareFilePreviewData.
                if (isNeedQueryShare) {
                    isNeedQueryShare = false
                    fileData = containerPresenter?.fetchPreviewData(meetingDetailInfo?.roomId)
                }
                // On Main, non-null data marks the presenter as sharing and reopens the preview;
                // null data shows a share-failed toast.
                lifecycleScope.launch(Dispatchers.Main) {
                    if (fileData != null) {
                        presenter.setSharing(true)
                        presenter.openFilePreview(
                            fileData, presenter.previewShown,
                            presenter.previewShared, presenter.previewFrom
                        )
                    } else {
                        ToastHelper.getInstance().showErrorToast(getString(R.string.mitee_share_fail))
                    }
                }
            }
        }
        return true
    }

    override fun onResume() {
        super.onResume()
        // Created on the first onResume only, so the room and meeting info are passed to it just
        // that once.
        if (null == joinCallDialog) {
            joinCallDialog = JoinCallDialog.create()
            joinCallDialog!!.updateActivityInfo(room, meetingDetailInfo)
        }
    }

    /**
     * Delivered on an EventBus background thread. It acts only while a PadEmptyContainer is
     * current and the event uid is non-empty and equals the bound screen's uid.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onScreenControlPropertyChanged(screenShadowUpdateEvent: ScreenShadowUpdateEvent) {
        if (containerPresenter?.currentContainer is PadEmptyContainer) {
        Log.d(TAG, "PadMeetingActivity receive ScreenShadowUpdateEvent: " + screenShadowUpdateEvent)
        var screenInfo = BindScreenManager.getBindScreenData()
        var screenUid = screenInfo?.screen_uid
        if (!TextUtils.isEmpty(screenShadowUpdateEvent.data.uid) && TextUtils.equals(
                screenShadowUpdateEvent.data.uid,
                screenUid
            )
        ) {
            // shadow_reported is parsed as JSON. If it has support_speaker, the control button is
            // shown only when the value is "1", so "0" or any other value hides it. Parse failures
            // are caught and printed.
            if (!TextUtils.isEmpty(screenShadowUpdateEvent.data.shadow_reported)) {
                try {
                    var jsonObject =
                        JSON.parseObject(screenShadowUpdateEvent.data.shadow_reported)
                    if (jsonObject.containsKey("support_speaker")) {
                        (containerPresenter?.currentContainer as PadEmptyContainer).updateScreenControlBtnVisible(
                            TextUtils.equals(jsonObject.getString("support_speaker"), "1")
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else {
            Log.d(TAG, "recv uid not match")
        }
    }
}

}
