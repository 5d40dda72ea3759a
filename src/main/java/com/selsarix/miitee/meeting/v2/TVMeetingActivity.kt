/*
 * Runs the TV meeting screen on top of MeetingActivity. It builds the TV header, bottom, control
 * and content presenters, joins the RTC room once permission is granted, and keeps mic mute and
 * suspension in step with the audio rights that ContainerRightsHelper reports. When DlnaConfig
 * enables it, it binds DLNARendererService and registers itself as the DmrControlListener, so
 * renderer play, pause and stop reach the player of the current DlnaDmrVideoContainer. Main-thread
 * EventBus handlers turn IM messages, rights notices and close-countdown notices into mic changes,
 * dialogs, container actions or exit. Leaving goes through exitMeeting, which is guarded by the
 * base class's exit-called flag, so its work runs once even though onPause, onStop, finish and
 * remote messages can each trigger it.
 */
package com.selsarix.miitee.meeting.v2

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.alibaba.fastjson.JSON
import com.selsarix.miitee.R
import com.selsarix.miitee.data.room.MeetingCloseCountDownData
import com.selsarix.miitee.dialog.InviteScreenDialog
import com.selsarix.miitee.dialog.MiteeInRoomTouchDialog
import com.selsarix.miitee.event.MeetingCloseCountDownEvent
import com.selsarix.miitee.homepage.FeatureConfig
import com.selsarix.miitee.meeting.v2.view.MeetingCloseCountDownDialog
import com.selsarix.miitee.meeting.v2.view.TVMeetingBottomWrapperPresenter
import com.selsarix.miitee.meeting.v2.view.TVMeetingContainerWrapperPresenter
import com.selsarix.miitee.meeting.v2.view.TVMeetingControlWrapperPresenter
import com.selsarix.miitee.meeting.v2.view.TVMeetingHeaderWrapperPresenter
import com.selsarix.miitee.pad.PadMsgModel
import com.selsarix.miitee.util.MeetingManager
import com.selsarix.miitee.util.ScreenAdaptHelper
import com.selsarix.miitee.util.StatusBarHelper
import com.selsarix.miitee.util.UI
import com.selsarix.mitee.ForegroundTracker
import com.selsarix.mitee.MiteeConfig
import com.selsarix.mitee.RtcConfigSwitch
import com.selsarix.mitee.component.KeyCombinationMatcher
import com.selsarix.mitee.config.DlnaConfig
import com.selsarix.mitee.config.PolicyConfigHolder
import com.selsarix.mitee.container.BaseContainer
import com.selsarix.mitee.container.BaseContainerCallback
import com.selsarix.mitee.container.BaseEmptyContainer
import com.selsarix.mitee.container.video.DlnaDmrVideoContainer
import com.selsarix.mitee.container.video.player.DmrPlayer
import com.selsarix.mitee.container.whiteboard.WhiteBoardContainer
import com.selsarix.mitee.cos.data.FileCategory
import com.selsarix.mitee.cos.data.FilePreviewData
import com.selsarix.mitee.dlna.dmr.DLNARendererService
import com.selsarix.mitee.dlna.dmr.DmrAVOpenEvent
import com.selsarix.mitee.dlna.dmr.DmrControlListener
import com.selsarix.mitee.http.ApiFactory
import com.selsarix.mitee.http.HttpConfig
import com.selsarix.mitee.http.device.RegisterDeviceIdBody
import com.selsarix.mitee.http.utils.ThreadUtils
import com.selsarix.mitee.http.utils.ThreadUtils2
import com.selsarix.mitee.imlib.IIMService
import com.selsarix.mitee.imlib.IMiteeMsg
import com.selsarix.mitee.imlib.im.ImManager
import com.selsarix.mitee.trace.MiteeTraceHelper
import com.selsarix.mitee.tv.MiteeTVApp
import com.selsarix.mitee.tv.audio.AudioControl
import com.selsarix.mitee.tv.audio.AudioDeviceMonitor
import com.selsarix.mitee.tv.event.LeaveMeetingEvent
import com.selsarix.mitee.tv.event.MiteeMicStateChangeEvent
import com.selsarix.mitee.tv.event.RightsNotifyEvent
import com.selsarix.mitee.tv.event.StartWhiteBoardFailEvent
import com.selsarix.mitee.tv.guard.MiteeTVGuardBinder
import com.selsarix.mitee.tv.presenter.AudioStatusPresenter
import com.selsarix.mitee.tv.rights.UserRightsAssignNotifyDialog
import com.selsarix.mitee.tv.utils.ContainerRightsHelper
import com.selsarix.mitee.tv.utils.DeviceIdentity
import com.selsarix.mitee.tv.utils.ExitTypes
import com.selsarix.mitee.tv.utils.TvUtils
import com.selsarix.mitee.tv.utils.VolumeHelper
import com.selsarix.mitee.tv.view.ExitInTouchScreenDialog
import com.selsarix.mitee.tv.view.TvInviteQrDialog
import com.selsarix.mitee.tv.view.TvUnNetHelper
import com.selsarix.mitee.user.UserConfig
import com.selsarix.mitee.user.UserManager
import com.selsarix.mitee.user.event.AccountChangeEvent
import com.tencent.trtc.TRTCCloudDef
import com.tencent.trtc.TRTCStatistics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

/**
 * Receives DmrControlListener calls only after onServiceConnected registers it with the bound
 * renderer service; stopDmr removes that registration.
 */
class TVMeetingActivity : MeetingActivity(), DmrControlListener {
    /**
     * Set when the renderer service binds and cleared on disconnect. Binding is asynchronous, so
     * every use goes through a safe call.
     */
    private var dlnaService: DLNARendererService? = null
    /**
     * True from the moment the bound service is started until stopDmr clears it. It gates stopDmr,
     * so unbinding and thread shutdown happen once even though onDestroy, finish and
     * onServiceDisconnected can all reach stopDmr.
     */
    private var isDmrStarted = false
    /**
     * Refreshed in afterContainerSwitched. It is null whenever the current container is not a
     * DlnaDmrVideoContainer, so play, pause and stop do nothing and getPosition and getDuration
     * report 0.
     */
    private var dmrPlayer: DmrPlayer? = null
    /**
     * Lets the onFirstTouch notifications in dispatchTouchEvent fire for the first touch event
     * only.
     */
    private var dispatchInitDone = false
    /**
     * Each dialog below is created on its first show and then reused. Its arguments, and for most
     * of them its listeners, are set again before every show.
     */
    private var touchDialog: MiteeInRoomTouchDialog? = null
    private var inviteScreenDialog: InviteScreenDialog? = null
    private var closeCountDownDialog: MeetingCloseCountDownDialog? = null
    private var exitDialog: ExitInTouchScreenDialog? = null
    private var tvInviteQrDialog: TvInviteQrDialog? = null
    private var rightsHelper: ContainerRightsHelper? = null
    private var userRightsDialog: UserRightsAssignNotifyDialog? = null
    /**
     * Lateinit and assigned in onCreate once the audio listener exists; reading it before that
     * assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var audioStatusPresenter: AudioStatusPresenter
    /**
     * Auto-hide task that hides the bottom bar and the control panel. Callers cancel it through
     * ThreadUtils2 before posting it again, so a fresh 3000 ms delay replaces an older pending
     * one.
     */
    private val refreshRunnable: Runnable =
        object : Runnable {
            override fun run() {
                // The base class holds the presenter under a wider type, so the type is checked
                // before casting. Any other presenter type is simply not hidden.
                if (getBottomWrapperPresenter() is TVMeetingBottomWrapperPresenter) {
                    val bottomPresenter = getBottomWrapperPresenter() as TVMeetingBottomWrapperPresenter
                    bottomPresenter.hideBar()
                }
                if (getControlWrapperPresenter() != null) {
                    getControlWrapperPresenter()!!.hide()
                }
            }
        }
    /**
     * -1 means the user's own member entry has not been found yet; loadMeetingMemberId keeps
     * searching on each member-list update until it matches.
     */
    private var meetingMemberId = -1
    private val dlnaConnection =
        object : ServiceConnection {
            override fun onServiceConnected(
                componentName: ComponentName,
                iBinder: IBinder,
            ) {
                Log.d(getTAG(), "onServiceConnected: $componentName")
                // startDmr binds only DLNARendererService, so the binder is cast to its
                // LocalBinder to reach the service object directly.
                val binder = iBinder as DLNARendererService.LocalBinder
                dlnaService = binder.getService()
                // The callback is registered before start so renderer commands that arrive right
                // after starting already reach play, pause and stop here.
                dlnaService?.addCallback(this@TVMeetingActivity)

                val deviceId = DeviceIdentity.getDeviceId()
                // The device name set in onCreate (prefix plus the user's miitee_id) is what the
                // renderer advertises.
                dlnaService?.start(deviceId, DlnaConfig.getDeviceName())
                // Set only after binding has completed and the renderer has been started; stopDmr
                // does its work only while this is true.
                isDmrStarted = true
            }

            override fun onServiceDisconnected(componentName: ComponentName?) {
                Log.d(getTAG(), "onServiceDisconnected: $componentName")
                // On an unexpected disconnect, stopDmr clears the flag, removes the callback,
                // unbinds and interrupts the renderer threads before the reference is dropped.
                if (isDmrStarted) {
                    stopDmr()
                }
                dlnaService = null
            }
        }
    private var whiteboardRoomId = -1
    /**
     * Anonymous subclass with no overrides. onKeyDown feeds it every key code before deciding how
     * to handle the key.
     */
    private val keyMatcher: KeyCombinationMatcher = object : KeyCombinationMatcher() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        ScreenAdaptHelper.adapt(this, MiteeConfig.DESIGN_WIDTH)
        super.onCreate(savedInstanceState)
        // Applied a second time after super.onCreate, so the adaptation holds for whatever the
        // base class set up during its own onCreate.
        ScreenAdaptHelper.adapt(this, MiteeConfig.DESIGN_WIDTH)
        StatusBarHelper.setTransparent(this)
        StatusBarHelper.hideNavigationBar(this)
        // Runs before the isDmrOpen check and startDmr, so the name read later in
        // onServiceConnected already carries this user's miitee_id.
        DlnaConfig.setDeviceName("Miitee-" + UserManager.getImUserInfo().miitee_id)
        val isDmrOpen = DlnaConfig.isDmrOpen(this)
        Log.d(getTAG(), "isDlnaDmrOpen : $isDmrOpen, name=${DlnaConfig.getDeviceName()}")
        // When DMR is off, no service is bound and dlnaService stays null, so every renderer
        // callback path stays inactive.
        if (isDmrOpen) {
            startDmr()
        }
        // The helper is tied to lifecycleScope, so its coroutine work ends with the activity.
        rightsHelper = ContainerRightsHelper(lifecycleScope, this)
        // Queued on the UI thread in this order: load rights, refresh them, pass the audio-rights
        // state to the presenter, apply the no-rights state if needed, and only then start device
        // monitoring. The first device callbacks therefore see current rights.
        UI.runOnUi(this) {
            rightsHelper?.initRights()
            rightsHelper?.refreshRights()
            audioStatusPresenter.setAudioRights(rightsHelper?.hasAudioRights())
            onAudioNoRights()
            AudioDeviceMonitor.addListener(audioStatusPresenter)
            AudioDeviceMonitor.startMonitor()
        }
        // Only the "OnOpenScreenAudio" notice reapplies the audio state. onAudioNoRights itself
        // does nothing while rights are present.
        rightsHelper?.setOnRightsNotify {
            Log.d("RightsW", "notify audio rights:${rightsHelper?.hasAudioRights()}")
            if (TextUtils.equals(it, "OnOpenScreenAudio")) {
                onAudioNoRights()
            }
        }
        val bottomPresenter = getBottomWrapperPresenter()
        if (bottomPresenter != null && bottomPresenter is TVMeetingBottomWrapperPresenter) {
            // The bottom bar gets the same helper instance, so it reads the same rights as this
            // activity.
            bottomPresenter.setRightsHelper(rightsHelper)
        }
        MiteeConfig.setAutoOpenMic(false)
        val audioLayout = findViewById<View>(R.id.audio_layout)
        val audioListener =
            object : AudioDeviceMonitor.AudioDeviceListener {
                // A new output device lifts mic suspension only when rights are explicitly
                // granted. A null helper counts as no rights here, because the check is == true.
                override fun onOutputAudioAvailable(name: String?) {
                    Log.d("RightsW", "onOutputAudioAvailable")
                    if (rightsHelper?.hasAudioRights() == true) {
                        AudioControl.setMicSuspended(false)
                    } else {
                        Log.d(getTAG(), "onOutputAudioAvailable audio no rights")
                    }
                }

                override fun onInputAudioAvailable(name: String?) {
                    Log.d("RightsW", "onInputAudioAvailable ${rightsHelper?.hasAudioRights()}")
                    if (rightsHelper?.hasAudioRights() == true) {
                        Log.d(getTAG(), "tvMicDefaultState=${MiteeConfig.isTvMicDefaultOn()}")
                        // The default-on setting maps to state 1 and the default-off setting to
                        // state 2. These are the codes onMicState treats as open and close. For
                        // example, default on gives micState 1 and mute false.
                        val micState = if (MiteeConfig.isTvMicDefaultOn()) 1 else 2
                        UI.runOnUi(this@TVMeetingActivity) {
                            audioStatusPresenter.updateMicState(micState)
                            if (getBottomWrapperPresenter() is TVMeetingBottomWrapperPresenter) {
                                (getBottomWrapperPresenter() as TVMeetingBottomWrapperPresenter).refreshMicState(micState)
                            }
                        }
                        // The mic is always unsuspended here, so only mute expresses the default.
                        // With default off, mute is true while the device stays active.
                        val mute = !MiteeConfig.isTvMicDefaultOn()
                        AudioControl.setMicSuspended(false)
                        AudioControl.setMute(mute)
                    } else {
                        Log.d(getTAG(), "onInputAudioAvailable audio no rights")
                        // Without rights, a new input device is shown as closed and the mic is
                        // suspended through onAudioNoRights.
                        audioStatusPresenter.updateMicState(AudioStatusPresenter.MIC_CLOSE)
                        onAudioNoRights()
                    }
                }

                override fun onOutputAudioUnavailable() {
                    // Losing output only mutes. Suspension is left as it was.
                    AudioControl.setMute(true)
                }

                override fun onInputAudioUnavailable() {
                    // Losing input updates the indicator on the UI thread, because this callback's
                    // thread is not assumed. The mic is then suspended.
                    UI.runOnUi(this@TVMeetingActivity) {
                        audioStatusPresenter.updateMicState(AudioStatusPresenter.MIC_CLOSE)
                    }
                    AudioControl.setMicSuspended(true)
                }
            }
        // The listener is handed to AudioStatusPresenter, and the presenter is what the UI block
        // above registers with AudioDeviceMonitor.
        audioStatusPresenter = AudioStatusPresenter(audioLayout, audioListener)
        audioStatusPresenter.setActivityId(getRoom()?.activity_id)
        initImSdk()
        MiteeTraceHelper.traceEnterRTCRoom()
        // The base class's create-whiteboard flag requests a whiteboard on entry. It is cleared on
        // success or failure in createWhiteBoard and the container callbacks.
        if (isCreateWhiteBoard()) {
            createWhiteBoard()
        }
        // Without a guard connection, the mic starts both muted and suspended, whatever the device
        // callbacks later report.
        if (!MiteeTVGuardBinder.isGuardConnected()) {
            AudioControl.setMute(true)
            AudioControl.setMicSuspended(true)
        }
        // Constructed with this activity for the work it does on construction; no reference is
        // kept.
        TvUnNetHelper(this)
    }

    /** 白板  */
    private fun createWhiteBoard() { // 创建白板房间
        Log.d(getTAG(), "TVMeetingActivity create with whiteboard")
        val filePreviewData = FilePreviewData()
        filePreviewData.fileCategory = FileCategory.WHITE_BOARD
        // The room id is fetched on IO. A null presenter ends the coroutine quietly. A negative id
        // counts as failure, and the failure is reported only while the create-on-entry flag is
        // still set: the flag is cleared, the empty container is shown and
        // StartWhiteBoardFailEvent is posted. A manual attempt from the touch dialog that gets -1
        // just returns.
        lifecycleScope.launch(Dispatchers.IO) {
            val id = getContainerWrapperPresenter()?.getWhiteBoardRoomId() ?: return@launch
            Log.d(getTAG(), "create whiteboard id = $id")
            if (id < 0) {
                Log.d(getTAG(), "create whiteboard fail, init createWhiteBoard=${isCreateWhiteBoard()}")
                if (isCreateWhiteBoard()) {
                    setCreateWhiteBoard(false)
                    showEmptyContainer()
                    EventBus.getDefault().post(StartWhiteBoardFailEvent())
                }
                return@launch
            }
            // The numeric id is stored as text, for example 42 becomes "42". The preview is opened
            // back on Main because it changes views.
            filePreviewData.wbRoomId = id.toString()
            withContext(Dispatchers.Main) {
                getContainerWrapperPresenter()?.openFilePreview(filePreviewData, true)
            }
        }
    }

    private fun enterRoom() { // 进入RTC房间
        Log.d(getTAG(), "init enterRoom")
        val imInfo = ImManager.getInstance().getImUserInfo()
        // Without IM user info there is no RTC user id or signature, so entry is skipped with no
        // retry here. onPermissionGranted is the only caller.
        if (imInfo == null) {
            Log.d(getTAG(), "not login yet, cannot enterRoom")
            return
        }
        // 进入RTC房间
        val params = TRTCCloudDef.TRTCParams()
        params.sdkAppId = UserConfig.getSdkAppId()
        params.userId = imInfo.rtcUid

        // Taken from the room's "RTC" function props. If it is missing, the empty string makes
        // toInt throw NumberFormatException, which the catch below absorbs, so no entry is
        // attempted. "1234" becomes room 1234.
        val rtcRoomId =
            getRoom()?.findFunc("RTC")?.props?.room_id
                ?: ""
        Log.d(getTAG(), "rtc room_id=$rtcRoomId")
        try {
            params.roomId = rtcRoomId.toInt()
            params.userSig = imInfo.rtcSign
            // Volume reports are requested every 3000 ms, and local audio starts before enterRoom,
            // so capture is running when the room is joined.
            getTrtcCloud().enableAudioVolumeEvaluation(3000)
            getTrtcCloud().startLocalAudio(MiteeConfig.getAudioQuality())
            // FeatureConfig applies its settings to the same TRTC instance before entry.
            FeatureConfig.getInstance().setConfig(getTrtcCloud())
            Log.d(getTAG(), "after permission enterRoom, sdkAppId=" + UserConfig.getSdkAppId())
            getTrtcCloud().enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun loadMeetingMemberId() {
        // Once found, the id is kept; later member updates return at once.
        if (meetingMemberId != -1) {
            return
        }
        val uid = UserManager.getImUserInfo().uid
        val members = getMemberListHelper()?.getMembers()
        if (members != null) {
            // The first member whose uid matches the IM user's uid wins. With no match the id
            // stays -1, and the next onMemberListUpdate searches again.
            for (member in members) {
                if (member.uid == uid) {
                    meetingMemberId = member.id
                    break
                }
            }
        }
    }

    private fun initImSdk() {
        val hasInit = ImManager.getInstance().hasInit()
        Log.d(getTAG(), "hasInitImSDK : $hasInit")
        // When the IM SDK is already initialised, onAudioReady runs at once. Otherwise it runs
        // only from the success callback; failure only logs.
        if (hasInit) {
            onAudioReady()
            return
        }
        ImManager.getInstance().init(
            applicationContext,
            object : IIMService.Callback<String> {
                override fun onSuccess(msg: String?, t: String?) {
                    Log.d(MiteeTVApp.logTag, "init IMSDK onSuccess, msg=$msg, t=$t")
                    super.onSuccess(msg, t)
                    onAudioReady()
                }

                override fun onFailure(code: Int, reason: String?) {
                    Log.d(MiteeTVApp.logTag, "init IMSDK onFailure, code=$code, reason=$reason")
                    super.onFailure(code, reason)
                }
            },
        )
    }

    /**
     * The base class calls each of these init overrides. Each one creates the TV-specific
     * presenter for its view, wires callbacks and registers it with addWrapperPresenter.
     */
    override fun initBottomWrapper() {
        val root = findViewById<View>(R.id.bottomWrapper)
        // The bottom presenter receives this activity as its callback, which is how
        // onToggleControls, onShowTouchDialog, the exit clicks and onMicState arrive here.
        setBottomWrapperPresenter(TVMeetingBottomWrapperPresenter(this, root))
        getBottomWrapperPresenter()?.setCallback(this)

        addWrapperPresenter(getBottomWrapperPresenter()!!)
    }

    override fun initContentWrapper() {
        val rootView = findViewById<View>(R.id.contentWrapper)
        setContainerWrapperPresenter(TVMeetingContainerWrapperPresenter(this, rootView))
        addWrapperPresenter(getContainerWrapperPresenter()!!)
    }

    override fun initControlWrapper() {
        val root = findViewById<View>(R.id.controlWrapper)
        setControlWrapperPresenter(TVMeetingControlWrapperPresenter(this, root))
        // The control presenter is non-null right after being set, so the !! calls here rely on
        // that assignment.
        getControlWrapperPresenter()!!.setListener(getControlCallback())
        addWrapperPresenter(getControlWrapperPresenter()!!)
        // The container presenter is linked to the controls only if initContentWrapper has already
        // run. Otherwise the link is silently skipped.
        if (getContainerWrapperPresenter() != null) {
            getContainerWrapperPresenter()!!.onInitContainerListener(getControlWrapperPresenter()!!)
        }
    }

    override fun initHeaderBar() {
        val root = findViewById<View>(R.id.head_bar)
        val headerPresenter = TVMeetingHeaderWrapperPresenter(this, root)
        setHeaderWrapperPresenter(headerPresenter)
        if (getHeaderWrapperPresenter() is TVMeetingHeaderWrapperPresenter) {
            val tvMeetingHeaderWrapperPresenter = getHeaderWrapperPresenter() as TVMeetingHeaderWrapperPresenter
            // The header's invite button opens the TV invite QR dialog.
            tvMeetingHeaderWrapperPresenter.setOnInviteClick { switchInviteQrDialog(true) }
        }
        addWrapperPresenter(getHeaderWrapperPresenter()!!)
    }

    override fun onMemberListUpdate() {
        super.onMemberListUpdate()
        // The member id is resolved after the base class has updated the list, so the presenter
        // receives -1 until the user's own uid appears in it.
        loadMeetingMemberId()
        audioStatusPresenter.setMemberId(meetingMemberId)
    }

    override fun reportContainerRights() {
        if (rightsHelper != null) {
            // Reports the current container and room id. Either value is null when its source is
            // not available yet.
            rightsHelper!!.reportContainer(
                if (getContainerWrapperPresenter() != null) getContainerWrapperPresenter()!!.currentContainer else null,
                if (getMeetingDetailInfo() != null) getMeetingDetailInfo()!!.roomId else null,
            )
        }
    }

    override fun refreshContainerViewOnCreate() {
        Log.d(getTAG(), "TVMeetingActivity refreshContainerViewOnCreate")
        // 进入房间时更新线上配置
        if (RtcConfigSwitch.isEnabled()) {
            val httpClient = ApiFactory.create(HttpConfig.POLICY)
            val config =
                httpClient?.getPolicy(
                    UserManager.getUserInfo()?.access_token,
                    "13",
                    "rtc_config",
                    mapOf(
                        "cPkg" to MiteeTVApp.appContext.packageName,
                        "cAppVersion" to MiteeTVApp.appVersionCode,
                        "cAppVersionName" to MiteeTVApp.appVersionName,
                        "cSysVersion" to Build.VERSION.RELEASE,
                        "cModel" to Build.MODEL,
                        "cBrand" to Build.BRAND,
                        "cUDID" to DeviceIdentity.getDeviceId(),
                        "MAC" to (RegisterDeviceIdBody.xMac ?: ""),
                        "cMediaCodec" to "",
                    ),
                )
            Log.d(MiteeTVApp.logTag, "refreshContainerViewOnCreate getPolicyConfig resp=$config")
            PolicyConfigHolder.setPolicy(config?.data)
        }
    }

    override fun initContentView() {
        // Inflated with no parent, then set as the whole content view.
        val view = layoutInflater.inflate(R.layout.activity_meeting_container_tv, null)
        setContentView(view)
    }

    override fun onKeyDown(
        keyCode: Int,
        event: KeyEvent,
    ): Boolean {
        // Every key reaches the matcher, including keys that are later consumed or left unhandled.
        keyMatcher.tryToMatchKey(keyCode)
        // Only back (down) goes to super. Any other key except
        // menu returns false without calling super, so it is reported unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            return super.onKeyDown(keyCode, event)
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // 菜单键显示触屏弹框
            showTouchDialog()
            return true
        }
        return false
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Runs once per activity instance, on the first touch event of any action, and notifies
        // the three presenters before the event is dispatched.
        if (!dispatchInitDone) {
            dispatchInitDone = true
            getContainerWrapperPresenter()?.onFirstTouch()
            getBottomWrapperPresenter()?.onFirstTouch()
            getToolsWrapperPresenter()?.onFirstTouch()
        }
        if (ev != null && ev.action == MotionEvent.ACTION_UP) {
            // Only on TV devices and only on ACTION_UP, a pending auto-hide is cancelled before
            // visibility is decided again.
            if (TvUtils.isTV()) {
                ThreadUtils2.cancel(refreshRunnable)
                when
                (getContainerWrapperPresenter()?.currentContainer) {
                    is BaseEmptyContainer -> {
                        updateControlsVisibility(false)
                    }
                    is WhiteBoardContainer -> {
                        updateControlsVisibility(false)
                    }
                    else -> {
                        // Panel hidden: show is true and fromUser is false, so the bar appears and
                        // hides again after 3000 ms. Panel shown: show is false and fromUser is
                        // true, so the bar appears and any pending hide is cancelled, keeping both
                        // visible.
                        val isControlShown = getControlWrapperPresenter() != null && getControlWrapperPresenter()!!.isShowing()
                        updateControlsVisibility(!isControlShown, isControlShown)
                    }
                }
            }
        }

        // The event is always passed on to the normal dispatch after the visibility handling.
        return super.dispatchTouchEvent(ev)
    }

    private fun showControls() {
        // The cast below assumes the TV bottom presenter that initBottomWrapper installs; any
        // other type would throw ClassCastException.
        getControlWrapperPresenter()?.show()
        (getBottomWrapperPresenter() as TVMeetingBottomWrapperPresenter).setControlShown(true)
        // With show false and fromUser true, any pending hide is cancelled, so the panel and bar
        // stay until the next toggle.
        updateControlsVisibility(false, true)
    }

    private fun hideControls(fromUser: Boolean) {
        getControlWrapperPresenter()?.hide()
        (getBottomWrapperPresenter() as TVMeetingBottomWrapperPresenter).setControlShown(false)

        // With a whiteboard, no auto-hide is scheduled after the panel closes, so the bar stays
        // visible.
        if (getContainerWrapperPresenter()?.currentContainer !is WhiteBoardContainer) {
            postRefresh(fromUser)
        }
    }

    private fun postRefresh(
        fromUser: Boolean,
    ) {
        ThreadUtils2.cancel(refreshRunnable)
        // For a user action the hide waits 3000 ms; otherwise it is posted to run as soon as
        // possible. Either way an earlier pending copy is cancelled first.
        if (fromUser) {
            ThreadUtils2.postDelayed(3000, refreshRunnable)
        } else {
            ThreadUtils2.post(refreshRunnable)
        }
    }

    private fun onMeetingCloseCountdownFinish() {
        Log.d(getTAG(), "onMeetingCloseCountdownFinish")
    }

    private fun showUserRightsAssignDialog(
        message: String?,
        type: Int,
    ) {
        // The same dialog instance is reused. The message and type are set again before every
        // show.
        if (userRightsDialog == null) {
            userRightsDialog = UserRightsAssignNotifyDialog()
        }
        userRightsDialog?.putRightsArguments(message, type)
        userRightsDialog?.show(supportFragmentManager, "UserRightsAssignNotifyDialog")
    }

    private fun showMeetingCloseCountDown(data: MeetingCloseCountDownData?) {
        if (closeCountDownDialog == null) {
            closeCountDownDialog = MeetingCloseCountDownDialog()
        }
        // The countdown data goes into the arguments under "data"; it may be null if parsing
        // failed upstream.
        closeCountDownDialog?.arguments =
            Bundle().apply { putParcelable("data", data) }
        // Callbacks are set again on every show, because the instance is reused across countdowns.
        closeCountDownDialog?.setFinishCallback {
            onMeetingCloseCountdownFinish()
        }
        closeCountDownDialog?.setCancelCallback {
            Log.d(getTAG(), "MeetingCloseCountDownDialog onCancel click, call abortCloseCountdown")
            // The abort request runs on IO while the dismissal is queued on the UI scope. The two
            // are not ordered against each other.
            lifecycleScope.launch(Dispatchers.IO) { abortCloseCountdown(lifecycleScope) }
            UI.runOnUiIn(lifecycleScope) {
                closeCountDownDialog?.dismissIfAdded()
            }
        }
        closeCountDownDialog?.show(
            supportFragmentManager,
            "MeetingCloseCountDownDialog",
        )
    }

    private fun showTouchDialog() {
        Log.d(getTAG(), "showTouchDialog")
        if (touchDialog == null) {
            touchDialog = MiteeInRoomTouchDialog()
        }
        // Item codes: 4 asks to confirm leaving the room, 5 creates a whiteboard, 6 turns the mic
        // on unless rights are explicitly denied, and 7 turns it off.
        touchDialog?.itemClickListener = {
            when (it) {
                4 -> {
                    Log.d(getTAG(), "onExit mitee mode click")
                    showExitDialog(ExitTypes.EXIT_ROOM)
                }
                5 -> createWhiteBoard()
                6 -> {
                    // Only an explicit false blocks the action; a null rights helper lets the mic
                    // open.
                    if (rightsHelper?.hasAudioRights() == false) {
                        Log.d(getTAG(), "in TouchDialog audio no rights")
                        onAudioNoRights()
                    } else {
                        Toast.makeText(getApplicationContext(), "麦克风打开", Toast.LENGTH_LONG)
                            .show()
                        // Opening both unmutes and lifts suspension, because suspension may have
                        // been applied by a device or rights change.
                        AudioControl.setMute(false)
                        AudioControl.setMicSuspended(false)
                        audioStatusPresenter.updateMicState(AudioStatusPresenter.MIC_OPEN)
                        if (getBottomWrapperPresenter() is TVMeetingBottomWrapperPresenter) {
                            (getBottomWrapperPresenter() as TVMeetingBottomWrapperPresenter).refreshMicState(AudioStatusPresenter.MIC_OPEN)
                        }
                    }
                }
                7 -> {
                    Toast.makeText(getApplicationContext(), "麦克风关闭", Toast.LENGTH_LONG).show()
                    // Closing only mutes; suspension is left as it was.
                    AudioControl.setMute(true)
                    audioStatusPresenter.updateMicState(AudioStatusPresenter.MIC_CLOSE)
                    if (getBottomWrapperPresenter() is TVMeetingBottomWrapperPresenter) {
                        (getBottomWrapperPresenter() as TVMeetingBottomWrapperPresenter).refreshMicState(AudioStatusPresenter.MIC_CLOSE)
                    }
                }
            }
        }
        // When the touch dialog closes, the invite-screen dialog opens with the current room id,
        // room code and rights info.
        touchDialog?.dismissListener = {
            Log.d(getTAG(), "connectScreenCallback")
            if (inviteScreenDialog == null) {
                inviteScreenDialog = InviteScreenDialog()
            }
            inviteScreenDialog?.setRoomId(getMeetingDetailInfo()?.roomId)
            inviteScreenDialog?.setRoomCode(getMeetingDetailInfo()?.roomCode)
            inviteScreenDialog?.setRightsInfo(rightsHelper?.getRightsInfo())
            inviteScreenDialog?.show(
                supportFragmentManager,
                "inviteScreenDialog",
            )
        }

        val bundle = Bundle()
        // micStatus is 0 without mic permission. It is 1 when the mic is unmuted and rights are
        // not explicitly false, and 2 otherwise. Example: permission granted, unmuted, rights
        // false gives 2.
        val hasMicPermission =
            AudioDeviceMonitor.hasMicPermission()
        if (hasMicPermission) {
            if (!AudioControl.isMute()) {
                if (rightsHelper?.hasAudioRights() != false) {
                    bundle.putInt("micStatus", 1)
                } else {
                    bundle.putInt("micStatus", 2)
                }
            } else {
                bundle.putInt("micStatus", 2)
            }
        } else {
            bundle.putInt("micStatus", 0)
        }
        touchDialog?.arguments = bundle
        touchDialog?.show(supportFragmentManager, "TvTouchDialog")
    }

    private fun showExitDialog(types: ExitTypes) {
        if (exitDialog == null) {
            exitDialog = ExitInTouchScreenDialog()
        }
        // The dialog answers true on confirm; cancel does nothing here.
        exitDialog?.listener = { confirmed ->
            if (confirmed != true) {
            } else if (types == ExitTypes.EXIT_WHITEBOARD) {
                getContainerWrapperPresenter()?.onStopShare("", true)
            } else {
                exit(true)
            }
            Unit
        }
        val bundle = Bundle()
        // The dialog receives the ExitTypes ordinal under "exitMethod".
        bundle.putInt("exitMethod", types.ordinal)
        exitDialog?.arguments = bundle
        exitDialog?.show(supportFragmentManager, "exitDialog")
    }

    /** dlna  */
    private fun shutdownDlnaThreads() {
        // Takes a snapshot of every live thread in the process. Any thread whose name starts with
        // "cling" is interrupted, which only asks it to stop.
        val threads = Thread.getAllStackTraces().keys
        for (thread in threads) {
            if (thread.name.startsWith("cling")) {
                Log.d(getTAG(), "shutdown dlna dmr thread #" + thread.id + " " + thread.name)
                try {
                    thread.interrupt()
                } catch (e: Exception) {
                    Log.d(getTAG(), "shutdown dlna dmr thread error: $e")
                }
            }
        }
    }

    private fun stopDlnaThreadsAsync() {
        // The thread scan runs on a worker, so the caller's thread is not held up by it.
        ThreadUtils.runOnWorker { shutdownDlnaThreads() }
    }

    private fun startDmr() {
        Log.d(getTAG(), "start dlna dmr")
        val intent = Intent(this, DLNARendererService::class.java)
        bindService(intent, dlnaConnection, Context.BIND_AUTO_CREATE)
    }

    fun stopDmr() {
        Log.d(getTAG(), "stop dlna dmr, isDmrStart=$isDmrStarted")
        if (isDmrStarted) {
            // The flag is cleared first, so a second call, for example finish followed by
            // onDestroy, returns without repeating the teardown.
            isDmrStarted = false
            dlnaService?.removeCallback(this)
            dlnaService?.stopRenderer()
            try {
                // Exceptions from unbinding are swallowed, so teardown continues to the thread
                // shutdown.
                unbindService(dlnaConnection)
            } catch (e: Exception) {
            }
            stopDlnaThreadsAsync()
        }
    }

    /** 退出会议相关  */
    private fun exitMeeting(destroyMeeting: Boolean) {
        Log.d(getTAG(), "exitMeeting, exitCalled=" + isExitCalled() + ", destroyMeeting=" + destroyMeeting)
        // Returns at once after the first run, so leaving the room and removing the meeting happen
        // once.
        if (isExitCalled()) {
            return
        }
        // leaveRoom has to run before setExitCalled, because the leaveRoom override skips the base
        // call once the flag is set.
        leaveRoom()
        // Throws NullPointerException when the room or its activity_id is null, before the flag is
        // set.
        MeetingManager.exitActivity(getRoom()?.activity_id!!, destroyMeeting)
        if (getMeetingDetailInfo() != null) {
            val roomId = getMeetingDetailInfo()!!.roomId
            if (roomId != null) {
                // The room is removed from MeetingManager's exit list only when a room id is
                // known.
                MeetingManager.exitMeetingList.remove(roomId)
            }
        }
        setExitCalled(true)
    }

    override fun leaveRoom() {
        // Skipped after exitMeeting has finished, so a later base-class call does not leave the
        // room twice.
        if (!isExitCalled()) {
            super.leaveRoom()
        }
    }

    override fun exit(leaveRoom: Boolean) {
        if (rightsHelper != null) {
            // Container rights are reported each time exit runs, even when exitMeeting then
            // returns early.
            rightsHelper!!.reportContainer(
                if (getContainerWrapperPresenter() != null) getContainerWrapperPresenter()!!.currentContainer else null,
                if (getMeetingDetailInfo() != null) getMeetingDetailInfo()!!.roomId else null,
            )
        }
        val isOwner = isOwner()
        Log.d(
            getTAG(),
            "exit, leaveRoom=" + leaveRoom + ", activityId=" + getRoom()?.activity_id + ", isOwner=" +
                isOwner,
        )
        // false here means the meeting is not destroyed. finish then finds the exit flag set, so
        // it stops DMR and releases the meeting without a second exitMeeting.
        exitMeeting(false)
        finish()
    }

    override fun onShowTouchDialog() {
        showTouchDialog()
    }

    override fun onToggleControls() {
        // The panel is hidden as a user action, which schedules the 3000 ms auto-hide of the bar
        // unless a whiteboard is shown.
        if (getControlWrapperPresenter()?.isShowing() == true) {
            hideControls(true)
        } else {
            showControls()
        }
    }

    override fun onExitRoomClick() {
        showExitDialog(ExitTypes.EXIT_ROOM)
    }

    override fun onExitWhiteBoardClick() {
        showExitDialog(ExitTypes.EXIT_WHITEBOARD)
    }

    override fun onNetworkQuality(
        localQuality: TRTCCloudDef.TRTCQuality?,
        remoteQuality: ArrayList<TRTCCloudDef.TRTCQuality>?,
    ) {
        // 通知容器
        if (getContainerWrapperPresenter()?.previewData?.fileCategory === FileCategory.SHARE_SCREEN ||
            getContainerWrapperPresenter()?.previewData?.fileCategory === FileCategory.WEB_SHARE_SCREEN
        ) {
            if (getContainerWrapperPresenter() != null) {
                getContainerWrapperPresenter()!!.currentContainer?.onNetworkQuality(localQuality, remoteQuality)
            }
        }
    }

    override fun onStatistics(statistics: TRTCStatistics?) {
        // Statistics reach the current container under the same screen-share condition as network
        // quality.
        if (getContainerWrapperPresenter()?.previewData?.fileCategory === FileCategory.SHARE_SCREEN ||
            getContainerWrapperPresenter()?.previewData?.fileCategory === FileCategory.WEB_SHARE_SCREEN
        ) {
            if (getContainerWrapperPresenter() != null) {
                getContainerWrapperPresenter()!!.currentContainer?.onStatistics(statistics)
            }
        }
    }

    override fun onEnterRoom(result: Long) {
        super.onEnterRoom(result)
    }

    override fun onPermissionGranted() {
        Log.d(getTAG(), "onPermissionGranted, need re enter room.")
        // Shown code enters the RTC room only from here, once permissions are granted.
        enterRoom()
    }

    override fun onPause() {
        super.onPause()
        ForegroundTracker.onPause()
        Log.d(
            getTAG(),
            "onPause in TVMeetingActivity, isFinishing=" +
                isFinishing() +
                ", exitCalled=" + isExitCalled(),
        )
        Log.d(getTAG(), "topActivity = " + MiteeTVGuardBinder.getTopActivity())
        // A pause while finishing, when no exit has run yet, leaves the meeting here rather than
        // waiting for onStop.
        if (isFinishing && !isExitCalled()) {
            exit(true)
        }
    }

    override fun onResume() {
        super.onResume()
        ForegroundTracker.onResume(this)
        Log.d("unNet", "onResume in TVMeetingActivity")
    }

    override fun onStop() {
        Log.d(
            getTAG(),
            "TVMeetingActivity onStop, isFinishing=" + isFinishing + ", exitCalled=" + isExitCalled(),
        )
        super.onStop()
        // Any stop that is not part of finishing also exits, so sending the screen to the
        // background ends the meeting. When finishing without an exit yet, exitMeeting runs with
        // isOwner(), which is false here.
        if (!isFinishing) {
            Log.d(getTAG(), "TVMeetingActivity exit when onStop")
            exit(true)
        } else if (!isExitCalled()) {
            exitMeeting(isOwner())
        }
        // Dismissed allowing state loss, because state may already be saved after onStop.
        if (tvInviteQrDialog?.isAdded == true) {
            tvInviteQrDialog?.dismissAllowingStateLoss()
        }
    }

    override fun onDestroy() {
        Log.d(getTAG(), "onDestroy, isDmrStart=$isDmrStarted")
        // While the renderer is running, playback is stopped and the share is ended before the
        // service is torn down.
        if (isDmrStarted) {
            stop()
        }
        stopDmr()
        // The presenter is taken off the device monitor before the base class tears down.
        AudioDeviceMonitor.removeListener(audioStatusPresenter)
        super.onDestroy()
        // LeaveMeetingEvent is posted after super.onDestroy; the countdown dialog and pending
        // auto-hide are cleared afterwards.
        EventBus.getDefault().post(LeaveMeetingEvent())
        closeCountDownDialog?.dismissIfAdded()
        ThreadUtils2.cancel(refreshRunnable)
    }

    override fun finish() {
        Log.d(getTAG(), "TVMeetingActivity call finish, exitCalled=" + isExitCalled())
        // super.finish comes first. The DMR teardown, meeting release and, when needed,
        // exitMeeting follow in the same call.
        super.finish()
        stopDmr()
        releaseMeeting()

        if (!isExitCalled()) {
            exitMeeting(isOwner())
        }
    }

    fun dismissCloseCountdown() {
        // Dismissed allowing state loss, so it can be called after state is saved.
        closeCountDownDialog?.dismissAllowingStateLoss()
    }

    fun switchInviteQrDialog(show: Boolean) {
        // true shows the reused QR dialog; false dismisses it if one exists.
        if (show) {
            if (tvInviteQrDialog == null) {
                tvInviteQrDialog = TvInviteQrDialog()
            }
            tvInviteQrDialog?.show(supportFragmentManager, "TvInviteQrDialog")
        } else {
            tvInviteQrDialog?.dismissAllowingStateLoss()
        }
    }

    override fun afterContainerSwitched(container: BaseContainer) {
        Log.d(getTAG(), "afterContainerSwitched: $container")
        // the renderer's play, pause and stop reach the cast video
        dmrPlayer = (container as? DlnaDmrVideoContainer)?.playController
        // The bottom bar's container actions are hidden only for the empty container. The update
        // is run on Main through lifecycleScope.
        lifecycleScope.launch(Dispatchers.Main) {
            if (getBottomWrapperPresenter() is TVMeetingBottomWrapperPresenter) {
                (getBottomWrapperPresenter() as TVMeetingBottomWrapperPresenter).setContainerActionsVisible(container !is BaseEmptyContainer)
            }
        }
    }

    override fun onContainerCreateFail(
        c: BaseContainerCallback,
        code: Int,
        msg: String?,
    ) {
        Log.d(getTAG(), "TV onContainerCreateFail, container is : $c, code=$code, msg=$msg")
        // A whiteboard failure during create-on-entry is handled like a negative room id in
        // createWhiteBoard: flag cleared, empty container shown, StartWhiteBoardFailEvent posted.
        // The base handling is then skipped.
        if (c is WhiteBoardContainer) {
            Log.d(getTAG(), "init createWhiteBoard=${isCreateWhiteBoard()}")
            if (isCreateWhiteBoard()) {
                setCreateWhiteBoard(false)
                showEmptyContainer()
                EventBus.getDefault().post(StartWhiteBoardFailEvent())
                return
            }
        }
        super.onContainerCreateFail(c, code, msg)
    }

    override fun onContainerCreateSuccess(c: BaseContainerCallback) {
        Log.d(getTAG(), "TV onContainerCreateSuccess,  constainer is $c")
        // Success only clears the create-on-entry flag; the base implementation is not called.
        if (c is WhiteBoardContainer) {
            Log.d(getTAG(), "init createWhiteBoard=${isCreateWhiteBoard()}")
            if (isCreateWhiteBoard()) {
                setCreateWhiteBoard(false)
            }
        }
    }

    override fun onMicState(state: Int?) {
        // 1 opens the mic unless rights are explicitly false, 2 mutes it, and any other value or
        // null is ignored. Opening also lifts suspension; closing does not suspend.
        if (state == 1) {
            if (rightsHelper?.hasAudioRights() == false) {
                Log.d(getTAG(), "onMicState method audio no rights")
                onAudioNoRights()
            } else {
                AudioControl.setMute(false)
                AudioControl.setMicSuspended(false)
                audioStatusPresenter.updateMicState(AudioStatusPresenter.MIC_OPEN)
            }
        } else if (state == 2) {
            AudioControl.setMute(true)
            audioStatusPresenter.updateMicState(AudioStatusPresenter.MIC_CLOSE)
        }
    }

    private fun updateControlsVisibility(
        show: Boolean,
        fromUser: Boolean = false,
    ) {
        // A pending hide is cancelled up front only for user-driven calls.
        if (fromUser) {
            ThreadUtils2.cancel(refreshRunnable)
        }
        (getBottomWrapperPresenter() as TVMeetingBottomWrapperPresenter).showBar()
        val isEmptyContainer = getContainerWrapperPresenter()?.currentContainer is BaseEmptyContainer
        (getBottomWrapperPresenter() as TVMeetingBottomWrapperPresenter).setContainerActionsVisible(!isEmptyContainer)
        // With show true the bar hides after 3000 ms; with show false any pending hide is
        // cancelled, so the bar stays.
        if (show) {
            ThreadUtils2.postDelayed(3000, refreshRunnable)
        } else {
            ThreadUtils2.cancel(refreshRunnable)
        }
    }

    override fun play() {
        Log.d(getTAG(), "call dmr play -- resume")
        // Renderer play resumes the current DMR player; with no player it does nothing.
        dmrPlayer?.resume()
    }

    override fun pause() {
        Log.d(getTAG(), "call dmr pause")
        dmrPlayer?.pause(false)
    }

    override fun stop() {
        Log.d(getTAG(), "call dmr stop")
        // Besides stopping the player, the container share is ended, so the screen leaves the cast
        // video.
        dmrPlayer?.stop()
        getContainerWrapperPresenter()?.onStopShare("", true)
    }

    override fun seek(position: Long) {
        Log.d(getTAG(), "seek")
    }

    override fun getPosition(): Long {
        Log.d(getTAG(), "call dmr getPosition")
        // Position and duration are converted to Long, and 0 is reported when no DMR player is
        // current.
        return dmrPlayer?.getCurrentPosition()?.toLong() ?: 0
    }

    override fun getDuration(): Long {
        Log.d(getTAG(), "getDuration")
        return dmrPlayer?.getDuration()?.toLong() ?: 0
    }

    override fun onBackPressed() {
        // Back opens the exit confirmation instead of finishing; the base handler is not called.
        showExitDialog(ExitTypes.EXIT_ROOM)
    }

    override fun isOwner(): Boolean {
        // The TV never counts as owner, so exitMeeting receives false for destroyMeeting on every
        // path here.
        return false
    }

    override fun initToolsWrapper() {
    }

    override fun initChatWrapper() {
    }

    override fun isPadMode(): Boolean {
        return false
    }

    override fun onShowMore() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAccountChangeEvent(event: AccountChangeEvent) {
        Log.d(getTAG(), "onAccountChangeEvent : $event TVMeetingActivity")
        // The header shows the new account's user info. The QR code is refreshed only while the QR
        // dialog is added.
        if (getHeaderWrapperPresenter() is TVMeetingHeaderWrapperPresenter) {
            (getHeaderWrapperPresenter() as TVMeetingHeaderWrapperPresenter).refreshUserInfo()
        }
        if (tvInviteQrDialog?.isAdded == true) {
            tvInviteQrDialog?.refreshQrCode(UserManager.getImUserInfo()?.miitee_id)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMiteeMicStateChangeEvent(event: MiteeMicStateChangeEvent) {
        Log.d(getTAG(), "onMiteeMicStateChangeEvent : $event")
        // Denied rights apply the no-rights state and stop, so the remote mic toggle has no
        // effect.
        if (rightsHelper?.hasAudioRights() == false) {
            Log.d(getTAG(), "audio no rights")
            onAudioNoRights()
            return
        }
        // mute is the inverse of mic_on. Suspension is not changed here.
        AudioControl.setMute(!event.mic_on)
        audioStatusPresenter.updateMicState(
            if (event.mic_on) AudioStatusPresenter.MIC_OPEN else AudioStatusPresenter.MIC_CLOSE,
        )
        if (getBottomWrapperPresenter() is TVMeetingBottomWrapperPresenter) {
            (getBottomWrapperPresenter() as TVMeetingBottomWrapperPresenter).refreshMicState(
                if (event.mic_on) AudioStatusPresenter.MIC_OPEN else AudioStatusPresenter.MIC_CLOSE,
            )
        }
        Toast.makeText(
            applicationContext,
            if (event.mic_on) "麦克风打开" else "麦克风关闭",
            Toast.LENGTH_LONG,
        ).show()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMiteeMsgEvent(iMiteeMsg: IMiteeMsg?) {
        // Messages arriving while finishing or destroyed are dropped.
        if (isFinishing || isDestroyed) {
            return
        }
        Log.d(getTAG(), "onMiteeMsgEvent $iMiteeMsg")
        if (iMiteeMsg != null) {
            if (!TextUtils.isEmpty(iMiteeMsg.subKey)) {
                // "exit" calls finish, which stops DMR, releases the meeting and runs exitMeeting
                // if no exit has run yet.
                if ("exit" == iMiteeMsg.subKey) {
                    Toast.makeText(applicationContext, "退出会议", Toast.LENGTH_LONG).show()
                    finish()
                } else if ("volume" == iMiteeMsg.subKey) {
                    VolumeHelper.handleVolumeMsg(this, iMiteeMsg)
                } else if ("mic" == iMiteeMsg.subKey) {
                    if (!TextUtils.isEmpty(iMiteeMsg.content)) {
                        try {
                            // Content is expected to look like {"mic_state":"open"}. getString
                            // throws JSONException when the field is missing, and the catch below
                            // absorbs it.
                            val `object` = JSONObject(iMiteeMsg.content)
                            val micState = `object`.getString("mic_state")
                            if (!TextUtils.isEmpty(micState)) {
                                if ("open" == micState) {
                                    // Denied rights end the whole handler here, so the ExitRoom
                                    // check below is not reached for this message.
                                    if (rightsHelper?.hasAudioRights() == false) {
                                        Log.d(getTAG(), "onMiteeMsgEvent audio no rights")
                                        onAudioNoRights()
                                        return
                                    }
                                    Toast.makeText(getApplicationContext(), "麦克风打开", Toast.LENGTH_LONG)
                                        .show()
                                    // Opening from a remote message unmutes only; a suspended mic
                                    // stays suspended.
                                    AudioControl.setMute(false)
                                    audioStatusPresenter.updateMicState(AudioStatusPresenter.MIC_OPEN)
                                    val bottomPresenter = getBottomWrapperPresenter()
                                    if (bottomPresenter != null) {
                                        bottomPresenter.refreshMicState(AudioStatusPresenter.MIC_OPEN)
                                    }
                                } else if ("close" == micState) {
                                    Toast.makeText(getApplicationContext(), "麦克风关闭", Toast.LENGTH_LONG)
                                        .show()
                                    AudioControl.setMute(true)
                                    audioStatusPresenter.updateMicState(AudioStatusPresenter.MIC_CLOSE)
                                    val bottomPresenter = getBottomWrapperPresenter()
                                    if (bottomPresenter != null) {
                                        bottomPresenter.refreshMicState(AudioStatusPresenter.MIC_CLOSE)
                                    }
                                }
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                } else if ("chatUI" != iMiteeMsg.subKey) {
                    // Any MeetingScreen message with a subKey other than exit, volume, mic or
                    // chatUI refreshes members, including ExitRoom before the exit check below.
                    if ("MeetingScreen" == iMiteeMsg.key) {
                        Log.d(getTAG(), "iMiteeMsg.key=" + iMiteeMsg.key + " subkey= " + iMiteeMsg.subKey + " iMiteeMsg=" + iMiteeMsg)
                        getMemberListHelper()?.refreshMembers()
                    } else if ("screen_invite_dialog" == iMiteeMsg.subKey) {
                        try {
                            val `object` = JSON.parseObject(iMiteeMsg.content)
                            val show = `object`?.get("show")
                            Log.d(getTAG(), "switch tv invite qr dialog, show=$show")
                            if ("open" == show) {
                                switchInviteQrDialog(true)
                            } else if ("close" == show) {
                                switchInviteQrDialog(false)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
        // Checked after the dispatch above, so ExitRoom exits only when the message's activity id
        // equals the current room's activity_id.
        if (iMiteeMsg != null && "MeetingScreen" == iMiteeMsg.key) {
            if ((iMiteeMsg.subKey ?: "") == "ExitRoom") {
                val msgModel = PadMsgModel(iMiteeMsg)
                Log.d(getTAG(), "receive ExitRoom, isMainScreen=${msgModel.isMainScreen()}, activityId=${msgModel.getActivityId()}, currentActivityId=${getRoom()?.activity_id}")
                if (msgModel.getActivityId() == getRoom()?.activity_id) {
                    exit(true)
                }
            }
        }
    }

    private fun onAudioReady() {
    }

    private fun onAudioNoRights() {
        // Acts only when rights are explicitly false. A null helper or granted rights leave audio
        // untouched.
        if (rightsHelper?.hasAudioRights() == false) {
            Log.d("RightsW", "onAudioNoRights")
            audioStatusPresenter.setAudioRights(rightsHelper?.hasAudioRights())
            UI.runOnUi(this) {
                // The touch dialog and bottom bar are given state 2, the same code showTouchDialog
                // uses when the mic is not open.
                touchDialog?.loadAndRefresh(2)
                Log.d("RightsW", "onAudioNoRights touchdialog refresh")

                if (getBottomWrapperPresenter() != null && getBottomWrapperPresenter() is TVMeetingBottomWrapperPresenter) {
                    (getBottomWrapperPresenter() as TVMeetingBottomWrapperPresenter).refreshMicState(2)
                    Log.d("RightsW", "onAudioNoRights TVMeetingBottomWrapperPresenter refreshMicState")
                }
            }
            audioStatusPresenter.updateMicState(AudioStatusPresenter.MIC_CLOSE)
            // No-rights suspends the mic rather than muting it, so a later unmute alone does not
            // restore capture.
            AudioControl.setMicSuspended(true)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMeetingCloseCountDownEvent(event: MeetingCloseCountDownEvent) {
        Log.d(getTAG(), "onMeetingCloseCountDownEvent: $event")
        var data: MeetingCloseCountDownData? = null
        // If parsing fails, data stays null. The event is then dropped unless the current room id
        // is also null.
        try {
            data =
                JSON.parseObject(
                    event.msg?.content,
                    MeetingCloseCountDownData::class.java,
                )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        Log.d(getTAG(), "closeRoomId=${data?.room_id}, currentRoomId=${getMeetingDetailInfo()?.roomId}")
        // Countdowns for other rooms are ignored.
        if (getMeetingDetailInfo()?.roomId != data?.room_id) {
            return
        }
        if ("AbortCloseCountdown" == event.msg?.subKey) {
            closeCountDownDialog?.dismissIfAdded()
        } else if ("StartCloseCountdown" == event.msg?.subKey) {
            showMeetingCloseCountDown(data)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDmrAVOpenEvent(event: DmrAVOpenEvent) {
        Log.d(getTAG(), "TV Receive onDmrAVTransportURIEvent : $event")
        // Empty URIs are ignored. The base class builds the preview data, and isDmrOwner is passed
        // through as openFilePreview's second argument.
        if (!TextUtils.isEmpty(event.uri)) {
            val data = createFilePreviewData(event.uri!!)
            getContainerWrapperPresenter()?.openFilePreview(data, event.isDmrOwner)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onRightsNotifyEvent(event: RightsNotifyEvent) {
        Log.d(getTAG(), "onRightsNotifyEvent: $event")
        // Only "RightsNotify" messages are handled, and subKeys not listed below are ignored.
        if ("RightsNotify" == event.msg.key) {
            if ("VideoCastTimeLimitReached" == event.msg.subKey) {
                // Time-limit notices go to the TV container presenter, and only when it is that
                // type.
                if (getContainerWrapperPresenter() is TVMeetingContainerWrapperPresenter) {
                    (getContainerWrapperPresenter() as TVMeetingContainerWrapperPresenter).onVideoCastTimeLimitReached(event)
                }
            } else if ("WhiteboardTimeLimitReached" == event.msg.subKey) {
                if (getContainerWrapperPresenter() is TVMeetingContainerWrapperPresenter) {
                    (getContainerWrapperPresenter() as TVMeetingContainerWrapperPresenter).onWhiteBoardTimeLimitReached(event)
                }
            } else if ("RoomScreenCountLimitReached" == event.msg.subKey) {
                // Room screen and user count limits are left to the base implementation.
                super.onRightsNotifyEvent(event)
            } else if ("RoomUserCountLimitReached" == event.msg.subKey) {
                super.onRightsNotifyEvent(event)
            } else if ("Assign" == event.msg.subKey || "UnAssign" == event.msg.subKey) {
                // On Assign or UnAssign, rights are refreshed first, so the invite dialog, the
                // posted rights dialog and the role update all see the new rights.
                UI.runOnUi(this) {
                    rightsHelper?.refreshRights()
                    inviteScreenDialog?.setRightsInfo(rightsHelper?.getRightsInfo())
                    UI.postUi(this) {
                        showUserRightsAssignDialog(rightsHelper?.getRightsInfo(), 0)
                    }
                    rightsHelper?.updateRole(getMeetingRole())
                }
            }
        }
    }
}
