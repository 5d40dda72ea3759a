/*
 * Runs a meeting on one screen. parseIntent reads the rooms, link code and whiteboard flag from
 * the intent's "bundle" extra and builds meetingDetailInfo. initView then builds the presenters
 * through open hooks that subclasses override. init last wires TRTC, the member list, EventBus,
 * the RTC listener and the presenters, then asks for the microphone. Android lifecycle calls go to
 * every presenter in the presenters list in the order they were added. File preview events for
 * this meeting's groups reach the container presenter, and exit leaves the TRTC room before
 * finishing.
 */
package com.selsarix.miitee.meeting.v2

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.alibaba.fastjson.JSON
import com.selsarix.miitee.R
import com.selsarix.miitee.base.BaseActivity
import com.selsarix.miitee.data.MeetingDetailInfo
import com.selsarix.miitee.event.FilePreviewEvent
import com.selsarix.miitee.event.ImageScaleEvent
import com.selsarix.miitee.meeting.v2.view.MeetingBottomWrapperPresenter
import com.selsarix.miitee.meeting.v2.view.MeetingContainerWrapperPresenter
import com.selsarix.miitee.meeting.v2.view.MeetingContentWrapperPresenter
import com.selsarix.miitee.meeting.v2.view.MeetingHeaderPresenter
import com.selsarix.miitee.meeting.v2.view.OverlayPresenter
import com.selsarix.miitee.meeting.v2.view.ToolsLayoutPresenter
import com.selsarix.miitee.meeting.v2.view.TVMeetingBottomWrapperPresenter
import com.selsarix.miitee.meeting.v2.view.TVMeetingControlWrapperPresenter
import com.selsarix.miitee.meeting.v2.view.ToolsWrapperPresenter
import com.selsarix.miitee.rtc.MiteeEventManager
import com.selsarix.miitee.util.MiteeUserRightsHelper
import com.selsarix.miitee.util.StatusBarHelper
import com.selsarix.miitee.util.permission.PermissionListener
import com.selsarix.miitee.util.permission.PermissionsUtil
import com.selsarix.mitee.AppConfig2
import com.selsarix.mitee.container.BaseContainer
import com.selsarix.mitee.container.BaseContainerCallback
import com.selsarix.mitee.cos.data.FileCategory
import com.selsarix.mitee.cos.data.FilePreviewData
import com.selsarix.mitee.http.data.room.MiteeRoom
import com.selsarix.mitee.member.IMemberListCallback
import com.selsarix.mitee.member.MemberListHelper
import com.selsarix.mitee.rtc.MiteeRTCListenerImpl
import com.selsarix.mitee.tv.event.RightsNotifyEvent
import com.selsarix.mitee.tv.utils.MiteeTVUserRightsHelper
import com.selsarix.mitee.user.UserManager
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import com.tencent.trtc.TRTCStatistics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * A meeting as one screen: header, content (the container of what is shared), controls and bottom
 * bar, each a presenter. The large screen and the pad extend it with their own presenters; started
 * with the meeting's room and the activity joined in it.
 */
open class MeetingActivity : BaseActivity(), TVMeetingBottomWrapperPresenter.Callback {

    /**
     * The getter gets its own JVM name so it does not clash with getTAG() below, which has the
     * same JVM signature.
     */
    @get:JvmName("meetingTag")
    val TAG = "MiteeRoom"
    /**
     * The group's room from the intent; its IM function gives groupId. When it is null,
     * meetingDetailInfo is never built.
     */
    var groupInfo: MiteeRoom? = null
    /**
     * The activity's room from the intent; room prefers it over groupInfo.
     */
    var activityInfo: MiteeRoom? = null
    /**
     * The group_id of groupInfo's IM function. FilePreviewEvent filtering and MemberListHelper
     * both use it.
     */
    var groupId: String? = null
    var linkCode: String? = null
    var headerBar: MeetingHeaderPresenter? = null
    var contentWrapper: MeetingContentWrapperPresenter? = null
    var bottomWrapperLayout: MeetingBottomWrapperPresenter? = null
    /**
     * Set only in init(), so getTrtcCloud() or leaveRoom() called before onCreate finishes throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mTRTCCloud: TRTCCloud
    /**
     * Renamed on the JVM to avoid a clash with getMemberListHelper().
     */
    @get:JvmName("memberListHelperOrNull")
    var memberListHelper: MemberListHelper? = null

    /**
     * Renamed on the JVM to avoid a clash with getMeetingDetailInfo().
     */
    @get:JvmName("detailInfo")
    var meetingDetailInfo: MeetingDetailInfo? = null
    var containerPresenter: MeetingContainerWrapperPresenter? = null
    var overlayPresenter: OverlayPresenter? = null
    var toolsPresenter: ToolsLayoutPresenter? = null
    /**
     * The setter is renamed because setContentView(View) already exists on Activity.
     */
    @set:JvmName("contentViewSet")
    var contentView: View? = null
    /**
     * Both accessors are renamed to avoid clashes with isCreateWhiteBoard() and
     * setCreateWhiteBoard() below.
     */
    @get:JvmName("createWhiteBoardAsked")
    @set:JvmName("createWhiteBoardAsked")
    var isCreateWhiteBoard = false
    var isNeedQueryShare = true
    private var bottomWrapperPresenter: TVMeetingBottomWrapperPresenter? = null
    private var headerWrapperPresenter: BaseMeetingControlPresenter? = null
    private var controlWrapperPresenter: TVMeetingControlWrapperPresenter? = null
    private var toolsWrapperPresenter: ToolsWrapperPresenter? = null
    /**
     * Every lifecycle forward walks this list in insertion order. start() and setCoroutineScope()
     * reach only the entries present when init() runs.
     */
    private val presenters = mutableListOf<BaseMeetingControlPresenter>()
    private var exitCalled = false
    private var screenSharing = false
    private var rightsHelper: MiteeTVUserRightsHelper? = null

    /** The activity joined in the meeting: its id, and its RTC and IM functions. */
    @get:JvmName("activityRoom")
    val room: MiteeRoom?
        get() = activityInfo ?: groupInfo

    /**
     * Non-null view of memberListHelper; it throws NullPointerException before init() has made the
     * helper.
     */
    val memberHelper: MemberListHelper
        get() = memberListHelper!!

    fun getTAG(): String = TAG

    fun getMeetingDetailInfo(): MeetingDetailInfo? = meetingDetailInfo

    fun getRoom(): MiteeRoom? = room

    fun getMemberListHelper(): MemberListHelper? = memberListHelper

    fun getTrtcCloud(): TRTCCloud = mTRTCCloud

    fun getContainerWrapperPresenter(): MeetingContainerWrapperPresenter? = containerPresenter

    fun setContainerWrapperPresenter(presenter: MeetingContainerWrapperPresenter?) {
        containerPresenter = presenter
    }

    fun getBottomWrapperPresenter(): TVMeetingBottomWrapperPresenter? = bottomWrapperPresenter

    fun setBottomWrapperPresenter(presenter: TVMeetingBottomWrapperPresenter?) {
        bottomWrapperPresenter = presenter
    }

    fun getHeaderWrapperPresenter(): BaseMeetingControlPresenter? = headerWrapperPresenter

    fun setHeaderWrapperPresenter(presenter: BaseMeetingControlPresenter?) {
        headerWrapperPresenter = presenter
    }

    fun getControlWrapperPresenter(): TVMeetingControlWrapperPresenter? = controlWrapperPresenter

    fun setControlWrapperPresenter(presenter: TVMeetingControlWrapperPresenter?) {
        controlWrapperPresenter = presenter
    }

    fun getToolsWrapperPresenter(): ToolsWrapperPresenter? = toolsWrapperPresenter

    /** What the shared-media panel's buttons ask of the content: ending a share, the new top share. */
    fun getControlCallback(): ToolsWrapperPresenter.PresenterCallback = object : ToolsWrapperPresenter.PresenterCallback {
        override fun onShareStateChanged(mediaId: String?, share: Boolean) {
            // Only a stop acts here; a share turning on is ignored.
            if (!share) containerPresenter?.onStopShare(mediaId, true)
        }

        override fun onTopMediaChanged() {
            // roomId is null when the intent carried no groupInfo.
            containerPresenter?.refreshMediaList(meetingDetailInfo?.roomId, "", true)
        }
    }

    fun isCreateWhiteBoard(): Boolean = isCreateWhiteBoard

    fun setCreateWhiteBoard(create: Boolean) {
        isCreateWhiteBoard = create
    }

    fun isExitCalled(): Boolean = exitCalled

    fun setExitCalled(called: Boolean) {
        exitCalled = called
    }

    fun setScreenSharing(sharing: Boolean) {
        screenSharing = sharing
    }

    /** 1 the owner of the meeting, 2 a member. */
    fun getMeetingRole(): Int = if (isOwner()) 1 else 2

    /** Adds a presenter that lives as long as the screen. */
    fun addPresenter(presenter: BaseMeetingControlPresenter) {
        // No duplicate check: a presenter added twice gets every callback twice. One added after
        // init() is never started.
        presenters.add(presenter)
    }

    fun addWrapperPresenter(presenter: BaseMeetingControlPresenter) = addPresenter(presenter)

    /**
     * Registered in init() and unregistered both in releaseMeeting() and in onDestroy(). Any
     * remote join or leave reloads the member list.
     */
    private val rtcListener = object : MiteeRTCListenerImpl() {
        override fun onEnterRoom(elapsed: Long) = this@MeetingActivity.onEnterRoom(elapsed)

        override fun onExitRoom(reason: Int) = this@MeetingActivity.onExitRoom(reason)

        override fun onRemoteUserEnterRoom(userId: String?) {
            memberListHelper?.refresh()
        }

        override fun onRemoteUserLeaveRoom(userId: String?, reason: Int) {
            memberListHelper?.refresh()
        }

        override fun onNetworkQuality(localQuality: TRTCCloudDef.TRTCQuality?, remoteQuality: ArrayList<TRTCCloudDef.TRTCQuality>?) =
            this@MeetingActivity.onNetworkQuality(localQuality, remoteQuality)

        // The room is already dismissed, so the screen only finishes without calling leaveRoom().
        override fun onRoomDismiss(roomId: String?, userId: String?) = exit(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "MeetingActivity onCreate ##")
        // This must come first, because initView's findViewById calls need the layout in place.
        initContentView()
        StatusBarHelper.translucent(this)
        StatusBarHelper.setStatusBarDarkMode(this)
        // This fills the room fields and groupId, which init() reads later.
        parseIntent()
        // This must come before init(), which wires containerPresenter and bottomWrapperLayout,
        // and both must exist by then.
        initView()
        // Reads groupId and the room ids, so any of them left unset by the intent reaches
        // MemberListHelper as empty.
        init()
    }

    override fun onStart() {
        super.onStart()
        presenters.forEach { it.onActivityStart() }
    }

    override fun onResume() {
        super.onResume()
        presenters.forEach { it.onActivityResume() }
    }

    override fun onPause() {
        super.onPause()
        presenters.forEach { it.onActivityPause() }
    }

    override fun onStop() {
        super.onStop()
        presenters.forEach { it.onActivityStop() }
    }

    override fun onDestroy() {
        // Registration happens in init(), so this guard covers a screen destroyed before it
        // registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        MiteeEventManager.getInstance().unRegisterEvent(rtcListener)
        // Each presenter is released and then destroyed, in the order it was added.
        presenters.forEach { it.onRelease(); it.onDestroy() }
        memberListHelper?.release()
        // super runs last, after presenters and the member helper are torn down.
        super.onDestroy()
    }

    /** The layout of the screen; the large screen has its own. */
    protected open fun initContentView() {
        initLayout()
    }

    protected open fun initLayout() {
        setContentView(R.layout.activity_meeting)
    }

    /**
     * Five of these hooks do nothing here. containerPresenter is never built by this class, so a
     * subclass must set it in one of these hooks for init() to attach its callback.
     */
    protected open fun initView() {
        initHeaderBar()
        initContentLayout()
        initControlWrapper()
        initBottomLayout()
        initToolsWrapper()
        initChatWrapper()
        initOverlayLayout()
        initToolsLayout()
    }

    protected open fun initHeaderBar() {
        headerBar = MeetingHeaderPresenter(this, findViewById(R.id.head_bar))
        headerBar?.initView()
        headerBar?.setOnClickListener(object : MeetingHeaderPresenter.onClickListener {
            override fun onHangUpMeeingClick(v: View) {
                Log.d(TAG, "onHangUpMeetingClick")
                // Hanging up leaves the room and closes this screen.
                exit(true)
            }

            // Mic, speaker and back clicks are only logged here.
            override fun onMicClick(v: View, reset: Boolean) {
                Log.d(TAG, "onMicClick")
            }

            override fun onSpeakerClick(v: View) {
                Log.d(TAG, "onSpeakerClick")
            }

            override fun onBackPressed(v: View) {
                Log.d(TAG, "onBackPressed")
            }

        })
    }

    protected open fun initContentLayout() {
        initContentWrapper()
    }

    protected open fun initContentWrapper() {
        contentWrapper = MeetingContentWrapperPresenter(this, supportFragmentManager, findViewById(R.id.contentWrapper))
        contentWrapper?.initView()
    }

    protected open fun initBottomLayout() {
        initBottomWrapper()
    }

    protected open fun initBottomWrapper() {
        bottomWrapperLayout = MeetingBottomWrapperPresenter(this, supportFragmentManager, findViewById(R.id.bottomWrapper))
        // It gets a fresh, empty MeetingDetailInfo, not the one built from the intent.
        bottomWrapperLayout?.initView(MeetingDetailInfo())
    }

    protected open fun initControlWrapper() {}

    protected open fun initToolsWrapper() {}

    protected open fun initChatWrapper() {}

    protected open fun initOverlayLayout() {}

    protected open fun initToolsLayout() {}

    private fun init() {
        // This fills the lateinit field with the shared TRTC instance; leaveRoom() and
        // getTrtcCloud() depend on it.
        mTRTCCloud = TRTCCloud.sharedInstance(applicationContext);
        headerBar?.initMuteStatus()
        // Unset values become "". For example, with only groupInfo, room_id is "" while room falls
        // back to groupInfo, so activity_id comes from the group.
        memberListHelper = MemberListHelper(groupId ?: "", activityInfo?.room_id ?: "", room?.activity_id ?: "")
        memberListHelper?.setCallback(object : IMemberListCallback {
            override fun onMemberListLoaded() = onMemberListUpdate()
        })
        bottomWrapperLayout?.setMemberListHelper(memberListHelper)
        // TV builds get the TV rights helper and other builds get MiteeUserRightsHelper;
        // RightsNotifyEvent is passed to whichever was chosen.
        rightsHelper = if (AppConfig2.isTv()) MiteeTVUserRightsHelper(lifecycleScope, this) else MiteeUserRightsHelper(lifecycleScope, this)
        // EventBus throws if the same subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        MiteeEventManager.getInstance().registerEvent(rtcListener)
        // This is only set if initView already created containerPresenter; otherwise container
        // switches never reach afterContainerSwitched.
        containerPresenter?.callback = object : MeetingContainerWrapperPresenter.PresenterCallback {
            override fun onContainerSwitched(container: BaseContainer) = afterContainerSwitched(container)

            override fun onPageChanged(page: Int) {}
        }
        presenters.forEach {
            // The scope is given before start(), so a presenter can launch work as it starts.
            it.setCoroutineScope(lifecycleScope)
            it.start()
        }
        memberListHelper?.refresh()
        // Overrides run on the IO dispatcher and must move back to the main thread before touching
        // views.
        lifecycleScope.launch(Dispatchers.IO) { refreshContainerViewOnCreate() }
        // A grant calls onPermissionGranted(); a denial is only logged.
        PermissionsUtil.getInstance().requestPermission(this, object : PermissionListener {
            override fun permissionGranted(permission: Array<out String>?) = onPermissionGranted()

            override fun permissionDenied(permission: Array<out String>?) {
                Log.d(TAG, "record audio denied")
            }
        }, Manifest.permission.RECORD_AUDIO)
    }

    private fun parseIntent() {
        // Every read is null-safe: with no bundle, both rooms and linkCode stay null and the flag
        // is false.
        val bundle = intent.getBundleExtra("bundle")
        // A serialized value of another type makes this cast throw ClassCastException.
        groupInfo = bundle?.getSerializable("groupInfo") as MiteeRoom?
        activityInfo = bundle?.getSerializable("activityInfo") as MiteeRoom?
        linkCode = bundle?.getString("linkCode")
        isCreateWhiteBoard = bundle?.getBoolean("createWhiteBoard") == true
        groupId = groupInfo?.findFunc("IM")?.props?.group_id
        // Without groupInfo, meetingDetailInfo stays null, so isOwner() is false and
        // getMeetingRole() returns 2.
        groupInfo?.let { group ->
            meetingDetailInfo = MeetingDetailInfo(
                group.room_code, groupId, activityInfo?.findFunc("IM")?.props?.group_id, group.room_id,
                group.topic, group.extra?.creator_name, activityInfo?.create_time ?: group.create_time,
                activityInfo?.creator_uid ?: group.creator_uid, activityInfo?.extra?.creator_did
            ).apply {
                // The RTC room id comes from the activity's RTC function, not the group's.
                rtcRoomId = activityInfo?.findFunc("RTC")?.props?.room_id
                // The creator uid is the activity's creator_uid, else the group's. For example,
                // activity "u1" and group "u2" compare "u1" with the signed-in IM uid.
                isCreator = creatorUid() == UserManager.getImUserInfo()?.uid
            }
        }
    }

    private fun MeetingDetailInfo.creatorUid(): String? = createUid

    /** The members are there: the current container and presenters hear of it. */
    open fun onMemberListUpdate() {
        // The current container is told first, then each presenter, then the onMemberLoaded hook.
        containerPresenter?.currentContainer?.onMemberListLoaded()
        presenters.forEach { it.onMembersChanged() }
        onMemberLoaded()
    }

    open fun onMemberLoaded() {}

    /** The rights of the meeting's containers are reported; the large screen does. */
    open fun reportContainerRights() {}

    /** Runs off the main thread when the screen is made: the settings of the meeting's media. */
    open fun refreshContainerViewOnCreate() {}

    open fun onPermissionGranted() {}

    open fun onEnterRoom(result: Long) {
        Log.d(TAG, "onEnterRoom, result=$result")
    }

    open fun onExitRoom(exitType: Int) {
        Log.d(TAG, "onExitRoom, type=$exitType")
    }

    open fun onNetworkQuality(localQuality: TRTCCloudDef.TRTCQuality?, remoteQuality: ArrayList<TRTCCloudDef.TRTCQuality>?) {}

    open fun onStatistics(statistics: TRTCStatistics?) {}

    /** The mic of this screen: 1 open, 2 closed. */
    open fun onMicState(state: Int?) {}

    /**
     * This is false whenever the intent carried no groupInfo.
     */
    open fun isOwner(): Boolean = meetingDetailInfo?.isCreator == true

    open fun isPadMode(): Boolean = AppConfig2.isPad()

    open fun isFullScreenMode(): Boolean = AppConfig2.holder.isFullScreenMode()

    /** Leaves the TRTC room. */
    open fun leaveRoom() {
        // Local audio is stopped before the room is exited.
        mTRTCCloud.stopLocalAudio()
        mTRTCCloud.exitRoom()
    }

    /** Leaves the meeting and closes the screen. */
    open fun exit(leaveRoom: Boolean) {
        // exit(false) only finishes the screen; the caller is then responsible for the TRTC room.
        if (leaveRoom) leaveRoom()
        finish()
    }

    /**
     * force decides whether the TRTC room is left before finishing.
     */
    open fun exitRoom(force: Boolean) = exit(force)

    open fun onKickOff() = exit(true)

    open fun onReceiveScreenOn() {}

    open fun onPadExit() {}

    open fun onWhiteBoardClick() {}

    open fun onCrossScreen(): Boolean = false

    open fun onControlScreen(v: View) {}

    open fun showInviteDialog() {}

    /** Leaves what is shown and goes back to nothing shared. */
    open fun showEmptyContainer() {
        // A null preview with true takes the container back to its empty state.
        containerPresenter?.openFilePreview(null, true)
    }

    /** Stops the meeting's own media before the screen goes. */
    open fun releaseMeeting() {
        // Room events stop reaching this screen from here on; onDestroy unregisters again.
        MiteeEventManager.getInstance().unRegisterEvent(rtcListener)
        containerPresenter?.currentContainer?.let { container ->
            lifecycleScope.launch { container.beforeClose() }
        }
    }

    /** A cast video, opened as a DLNA video of this screen. */
    open fun createFilePreviewData(uri: String): FilePreviewData = FilePreviewData().apply {
        // The URI is the single preview entry, owned by the signed-in IM user.
        fileCategory = FileCategory.DLNA_DMR
        previewUrlList.add(uri)
        userId = UserManager.getImUserInfo()?.uid
    }

    open fun afterContainerSwitched(container: BaseContainer) {}

    open fun onContainerCreateFail(c: BaseContainerCallback, code: Int, msg: String?) {
        Log.d(TAG, "onContainerCreateFail, code=$code, msg=$msg")
        // A failed container falls back to the empty state instead of leaving a broken view.
        showEmptyContainer()
    }

    open fun onContainerCreateSuccess(c: BaseContainerCallback) {}

    /** What another member opens in the meeting, and the page they turn to: the containers show it. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOtherUserFilePreview(event: FilePreviewEvent) {
        // Events for other groups are dropped. An event passes if it names either the group's IM
        // id or the activity's IM group id.
        if (event.groupID != groupId && event.groupID != meetingDetailInfo?.activityGroupId) return
        // Other subKeys are ignored. "open" parses msg as a generic JSON object, while
        // "change_page" parses it as ImageScaleEvent.
        when (event.subKey) {
            "open" -> containerPresenter?.onOtherUserOpenFilePreview(JSON.parseObject(event.msg))
            "change_page" -> containerPresenter?.onOtherUserOperate(JSON.parseObject(event.msg, ImageScaleEvent::class.java))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onRightsNotifyEvent(event: RightsNotifyEvent) {
        rightsHelper?.onRightsNotify(event)
    }

    override fun onShowTouchDialog() {}

    override fun onToggleControls() {}

    /**
     * The exit button both leaves the room and finishes, the same as hanging up.
     */
    override fun onExitRoomClick() = exit(true)

    override fun onExitWhiteBoardClick() {}

    override fun onShowMore() {}

    companion object {
        /**
         * This starts without the "bundle" extra, so every room field stays null and
         * MemberListHelper gets three empty ids.
         */
        fun start(context: Context) {
            val intent = Intent()
            intent.setClass(context, MeetingActivity::class.java)
            context.startActivity(intent)
        }

        /**
         * Starts the meeting screen of the device (cls: the large screen's or the pad's) in the
         * activity joined in the room.
         */
        fun start(
            context: Context,
            groupInfo: MiteeRoom?,
            activityInfo: MiteeRoom?,
            linkCode: String? = null,
            cls: Class<out MeetingActivity> = MeetingActivity::class.java,
            createWhiteBoard: Boolean = false
        ) {
            val intent = Intent()
            // cls picks the subclass that runs, for example the large screen's or the pad's.
            intent.setClass(context, cls)
            intent.putExtra("bundle", Bundle().apply {
                putSerializable("groupInfo", groupInfo)
                putSerializable("activityInfo", activityInfo)
                putString("linkCode", linkCode)
                putBoolean("createWhiteBoard", createWhiteBoard)
            })
            // NEW_TASK lets a context that is not an Activity start the screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
