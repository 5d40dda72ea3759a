/*
 * Runs one live meeting screen: it reads the meeting details from the launching intent, builds the
 * views, the member list, the bottom panel and the document preview, then reacts to events from
 * EventBus subscribers, the RTC listener interface, headset callbacks and IM group-state
 * callbacks. Most handlers end by changing a few pieces of shared state: the single
 * DocPreviewPresenter, the isSelfShareFile flag that decides whether this device broadcasts page,
 * scale and video changes, currState for the audio route, and the portrait or landscape layout.
 * Network-bound work is handed to MiteeIOThread task objects that receive this activity, while
 * delays run through MiteeUIThread or view posts. onCreate must get true from parseIntent before
 * any init step runs, because those steps read the ids it stores; onDestroy undoes the
 * registrations and resets the global config objects.
 */
package com.selsarix.miitee.meeting

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.media.AudioManager
import android.os.Bundle
import android.os.PersistableBundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.swiperefreshlayout.widget.CircularProgressDrawable

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.selsarix.miitee.MyApplication
import com.selsarix.miitee.R
import com.selsarix.miitee.base.BaseActivity
import com.selsarix.miitee.data.MeetingDetailInfo
import com.selsarix.miitee.data.cloud.FileCategory
import com.selsarix.miitee.data.cloud.FileData
import com.selsarix.miitee.dialog.SDialog
import com.selsarix.miitee.dialog.fragment.InviteMettingDialog
import com.selsarix.miitee.dialog.fragment.MiteeScanDialogFragment
import com.selsarix.miitee.dialog.fragment.SwitchVoiceDialogFragment
import com.selsarix.miitee.doc.preview.data.ExitSpeechModeEvent
import com.selsarix.miitee.doc.preview.data.FilePreviewData
import com.selsarix.miitee.doc.preview.data.PreviewImgConfig
import com.selsarix.miitee.doc.preview.data.ScaleConfig
import com.selsarix.miitee.doc.preview.p.DocPreviewPresenter
import com.selsarix.miitee.event.FilePreviewEvent
import com.selsarix.miitee.event.ImageScaleEvent
import com.selsarix.miitee.event.NetworkEvent
import com.selsarix.miitee.event.NotifyImageEvent
import com.selsarix.miitee.event.OnScaleEvent
import com.selsarix.miitee.event.OnVideoPlayEvent
import com.selsarix.miitee.event.OwnerChangedEvent
import com.selsarix.miitee.event.PushEvent
import com.selsarix.miitee.event.ShareFileEvent
import com.selsarix.miitee.event.UserSubStreamEvent
import com.selsarix.miitee.event.VideoEvent
import com.selsarix.miitee.homepage.FeatureConfig
import com.selsarix.miitee.homepage.newcloud.CloudConfig
import com.selsarix.miitee.homepage.newcloud.CloudPresenter
import com.selsarix.miitee.homepage.newcloud.CloudScene
import com.selsarix.miitee.homepage.newcloud.RightIconStyle
import com.selsarix.miitee.meeting.v2.view.MeetingBottomWrapperPresenter
import com.selsarix.miitee.meeting.view.ExitMeetingDialogFragment
import com.selsarix.miitee.meeting.view.MeetingControlView
import com.selsarix.miitee.meeting.view.ShareFileEmptyLayout
import com.selsarix.miitee.meeting.view.SimpleAnimUtil
import com.selsarix.miitee.meeting.view.WrapperFrameLayout
import com.selsarix.miitee.meeting.view.base.BaseHeadView
import com.selsarix.miitee.rtc.MiteeEventManager
import com.selsarix.miitee.rtc.MiteeRTCListener
import com.selsarix.miitee.share.DingTalkEvent
import com.selsarix.miitee.share.DingTalkHelper
import com.selsarix.miitee.share.FlyBookEvent
import com.selsarix.miitee.share.FlyBookHelper
import com.selsarix.miitee.share.ShareRoomEvent
import com.selsarix.miitee.share.ShareRoomHelper
import com.selsarix.miitee.share.ShareWechatEnterpriseEvent
import com.selsarix.miitee.share.ShareWechatEnterpriseHelper
import com.selsarix.miitee.util.AudioUtils
import com.selsarix.miitee.util.DimensUtils
import com.selsarix.miitee.util.FileReportHelper
import com.selsarix.miitee.util.HeadSetHelper
import com.selsarix.miitee.util.MeetingManager
import com.selsarix.miitee.util.NetworkUtils
import com.selsarix.miitee.util.StatusBarHelper
import com.selsarix.miitee.util.ToastUtils
import com.selsarix.miitee.util.UI
import com.selsarix.miitee.util.Utils
import com.selsarix.miitee.util.permission.PermissionsUtil
import com.selsarix.mitee.cloud.CloudListDialog
import com.selsarix.mitee.doc.preview.IDocPreviewCallback
import com.selsarix.mitee.doc.preview.m.PreviewItemData
import com.selsarix.mitee.doc.preview.v.DocItemClickListener
import com.selsarix.mitee.http.data.room.MiteeRoom
import com.selsarix.mitee.http.data.room.ShareRoom
import com.selsarix.mitee.http.data.room.body.ShowState
import com.selsarix.mitee.http.utils.MiteeIOThread
import com.selsarix.mitee.http.utils.MiteeUIThread
import com.selsarix.mitee.imlib.IMiteeMsg
import com.selsarix.mitee.imlib.impl.SimpleIMGroupStateImpl
import com.selsarix.mitee.imlib.impl.TencentImManagerImpl
import com.selsarix.mitee.member.IMemberListHelper
import com.selsarix.mitee.member.MemberListHelper
import com.selsarix.mitee.member.MemberListObserver
import com.selsarix.mitee.user.UserGlobal
import com.selsarix.mitee.user.UserInfoHelper
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMSDKListener
import com.tencent.qcloud.tuikit.tuichat.monitor.SpeechMonitor
import com.tencent.qcloud.tuikit.tuichat.util.PermissionUtils
import com.tencent.rtmp.ui.TXCloudVideoView
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA

import java.lang.ref.WeakReference
import java.util.HashMap

import kotlin.jvm.internal.Ref

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements the empty-share layout listener, the RTC listener and the headset callback, so those
 * components call straight back into this activity rather than going through EventBus.
 */
class MeetingMainActivity : BaseActivity(), ShareFileEmptyLayout.OnShareDocClickListener, MiteeRTCListener, HeadSetHelper.OnHeadSetCallback {
    private var fakeStatusBar: View? = null
    private var mAnimationDrawable: AnimationDrawable? = null
    private var voiceLayout: RelativeLayout? = null
    private var voiceAnimationView: ImageView? = null
    private var voiceBtn: ImageView? = null
    /**
     * Set on touch up or cancel and read by downRunnable when it fires 500 ms after touch down; if
     * the finger lifted first, the long press never starts talking.
     */
    @Volatile
    private var isUp = false
    /**
     * True only after downRunnable has actually toggled the mic, so the matching up event toggles
     * it back exactly once and a short tap toggles nothing.
     */
    @Volatile
    private var isMonitorDown = false
    /**
     * Local mic mute state; onCreate copies it from FeatureConfig (forced to muted when
     * RECORD_AUDIO is missing), downTouch and upTouch flip it, and changeScreenOrientation uses it
     * to show or hide miteeLayout.
     */
    var muteLocalAudio = true
    var exitDialog: SDialog? = null
    var exitDialogFragment: ExitMeetingDialogFragment? = null
    var stopShareDialog: SDialog? = null
    var switchVoiceDialogFragment: SwitchVoiceDialogFragment? = null
    private var inviteMettingDialog: InviteMettingDialog? = null
    private var creator: String? = null
    private var topic: String? = null
    var roomId: String? = null

    var loadingDrawable: CircularProgressDrawable? = null
    var loadingView: ImageView? = null
    private var detailInfo: MeetingDetailInfo? = null
    var createTime: String? = null
    /**
     * Raised by exitFullScreen just before it requests portrait, so the configuration change that
     * request causes is swallowed once instead of running the orientation layout again.
     */
    private var isExitFullScreen = false
    /**
     * Raised when the screen-share full-screen button requests landscape, so
     * onConfigurationChanged still runs the layout even though no document preview is in full
     * screen.
     */
    private var isPcShareFullClick = false

    var roomCode: String? = null
    /**
     * Last payload passed to openFilePreview; openFailReload replays it, and it stays null until
     * the first open.
     */
    private var jsonObject: JSONObject? = null
    var groupId: String? = null
    private var activityId: String? = null
    private var linkCode: String? = null
    private var imUid: String? = null
    var meetingControlView: MeetingControlView? = null

    var previewData: FilePreviewData? = null

    var showOwnerChangedDialog: SDialog? = null
    var isOwnerChanged = false
    /**
     * Whether this device is the one sharing the current file. It gates outgoing page, scale and
     * video reports and makes exit and an incoming screen share call stopShare; refreshPreview
     * sets it true, openFilePreview and refreshStopShareView set it false.
     */
    var isSelfShareFile = false

    /**
     * Guard so onExitRoom acts only on its first call.
     */
    var isDestorying = false

    lateinit var container: WrapperFrameLayout
    /**
     * Computed once in initView and reused by exitFullScreen to put the portrait heights back.
     */
    private var containerHeight = 0
    private var selectDocDialog: CloudListDialog? = null

    /**
     * Key of the file most recently shared from here or shown in preview; video state reports send
     * it with the room id.
     */
    var currShareFileKey: String? = null

    private var retryDialog: SDialog? = null
    private var reEnterDialog: SDialog? = null
    lateinit var emptyPreview: ShareFileEmptyLayout
    lateinit var miteeLayout: ConstraintLayout
    private var btnInvite: ImageView? = null
    private var mPcShareLayout: ConstraintLayout? = null
    private var mPcShareName: TextView? = null
    private var mPcShareFullBtn: ImageView? = null
    private var mScreenShareView: TXCloudVideoView? = null
    private var rootLayout: ConstraintLayout? = null
    var bottomWrapperLayout: MeetingBottomWrapperPresenter? = null
    private lateinit var meetingTips: ConstraintLayout
    lateinit var memberListHelper: MemberListHelper
    private var notificationHelper: NotificationHelper? = null
    private var networkQualityHelper: NetworkQualityHelper? = null
    private var hasCheckedNotificationPermission = false
    private var hasShowNotification = false
    private var userId: String? = null

    var mHeadBar: BaseHeadView? = null
    var docPreviewPresenter: DocPreviewPresenter? = null
    lateinit var mTRTCCloud: TRTCCloud
    private var netErrorView: View? = null

    /**
     * The retry dialogs take their context from this reference; if it has been cleared,
     * reEnterRoom and retry show nothing.
     */
    private var weakRef: WeakReference<Context>? = null
    private var labels = mutableListOf<String>(
            MyApplication.getContext().getString(R.string.miitee_detail),
            MyApplication.getContext().getString(R.string.miitee_chating),
            MyApplication.getContext().getString(R.string.file))
    private val volumeMaps = HashMap<String, Int>()

    /**
     * Only onError reaches the user, as a long toast with the failure text and the throwable's
     * message; the other callbacks only log.
     */
    private val shareRoomListener = object : UMShareListener {
        override fun onStart(shareMedia: SHARE_MEDIA) {
            Log.d(TAG, "shareRoom onStart : " + shareMedia.name)
        }

        override fun onResult(shareMedia: SHARE_MEDIA) {
            Log.d(TAG, "shareRoom onResult : " + shareMedia.name)
        }

        override fun onError(shareMedia: SHARE_MEDIA, throwable: Throwable) {
            Log.d(TAG, "shareRoom onError : " + shareMedia.name + ", t=" + throwable)
            ToastUtils.getInstance().showGlobalLong(getString(R.string.miitee_share_failure) + throwable.message)
            throwable.printStackTrace()
        }

        override fun onCancel(shareMedia: SHARE_MEDIA) {
            Log.d(TAG, "shareRoom onCancel : " + shareMedia.name)
        }
    }

    /**
     * A tap on a preview item matters only in full screen, where it brings the head bar and
     * control bar back.
     */
    private val onItemClickListener: DocItemClickListener = object : DocItemClickListener {
        override fun onClick(view: View?, data: PreviewItemData) {
            if (docPreviewPresenter?.getMediaControlView()?.isFullScreen == true){
                showControlBar()
            }
        }
    }

    /**
     * Slides the head bar up and the control bar down by 44 dp each and sets the full-screen
     * window flag again. It is posted 3 s after showControlBar or an orientation change, and also
     * closes the voice route dialog so nothing is left floating over the hidden bars.
     */
    private val hideControlBar = Runnable {
        SimpleAnimUtil.verticalAnim(mHeadBar, -DimensUtils.dp2Px(applicationContext, 44f).toFloat(), true)
        SimpleAnimUtil.verticalAnim(meetingControlView, DimensUtils.dp2Px(applicationContext, 44f).toFloat(), true)
        window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        switchVoiceDialogFragment?.dismiss()
    }


    var showTip = false

    var isClickFile = false

    val TAG = "MiteeRoom"

    /**
     * Posted 60 s after the network drops and cancelled on reconnect, so the retry dialog appears
     * only when the device has stayed offline for a whole minute.
     */
    val countDownRunnable = Runnable {
        retry()
    }

    /**
     * Posted 3 s after the network drops; a reconnect within those 3 s removes it before the error
     * view ever shows.
     */
    val showErrorTip = Runnable {
        netErrorView?.visibility = View.VISIBLE
    }

    /**
     * Runs 500 ms after touch down on the hold-to-talk button. If the finger is already up it does
     * nothing; otherwise setVoiceVisible(false) shows the voice animation (its parameter means
     * gone), downTouch toggles the mic, and isMonitorDown records that the up event must toggle it
     * back.
     */
    private val downRunnable = Runnable {
        Log.d("wesly", "ACTION_DOWN isUp:$isUp isMonitorDown:$isMonitorDown")
        if (isUp) {
            return@Runnable
        }
        setVoiceVisible(false)
        downTouch()
        isMonitorDown = true
    }

    companion object {
        /**
         * Packs the meeting detail and optional file into a bundle stored under the "bundle"
         * extra, using the same keys parseIntent reads. FLAG_ACTIVITY_NEW_TASK lets callers that
         * are not activities start it.
         */
        fun start(context: Context, info: MeetingDetailInfo?, fileData: FileData? = null, linkCode: String? = null) {
            val intent = Intent()
            intent.setClass(context, MeetingMainActivity::class.java)
            val bundle = Bundle().apply {
                this.putParcelable("info", info)
                this.putParcelable("fileData", fileData)
                if (linkCode != null) {
                    this.putString("linkCode", linkCode)
                }
            }
            intent.putExtra("bundle", bundle)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        /**
         * Same bundle layout as the shorter overload, plus activityId and imUid, each written only
         * when non-empty so parseIntent falls back to its defaults.
         */
        fun start(context: Context, info: MeetingDetailInfo?, fileData: FileData? = null, linkCode: String? = null, activityId: String? = null, createUid: String? = null, imUid: String? = null) {
            val intent = Intent()
            intent.setClass(context, MeetingMainActivity::class.java)
            val bundle = Bundle().apply {
                this.putParcelable("info", info)
                this.putParcelable("fileData", fileData)
                if (linkCode != null) {
                    this.putString("linkCode", linkCode)
                }

                if (!TextUtils.isEmpty(activityId)) {
                    putString("activityId", activityId)
                }

                if (!TextUtils.isEmpty(imUid)) {
                    putString("imUid", imUid)
                }
            }
            intent.putExtra("bundle", bundle)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        fun muteLocalAudio(cloud: TRTCCloud, mute: Boolean) {
            cloud.muteLocalAudio(mute)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set here and again in onResume and onExitSpeechMode, cleared in onDestroy, so the shared
        // preview config knows a meeting screen is active.
        PreviewImgConfig.needOverride = true
        // Without the mic permission the shared config is forced to muted before muteLocalAudio
        // copies it, so the later muteLocalAudio call never opens a mic that cannot record.
        val hasPermission = PermissionsUtil.getInstance().hasPermission(this, Manifest.permission.RECORD_AUDIO)
        mTRTCCloud = TRTCCloud.sharedInstance(applicationContext)
        if (!hasPermission) {
            FeatureConfig.getInstance().isMuteLocalAudio = true
        }
        muteLocalAudio = FeatureConfig.getInstance().isMuteLocalAudio
        weakRef = WeakReference(this@MeetingMainActivity)
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        PreviewImgConfig.resetPicConfig(false)

        StatusBarHelper.translucent(this)
        StatusBarHelper.setStatusBarDarkMode(this)

        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        setContentView(R.layout.activity_meeting_main)

        // The init order matters: initData creates memberListHelper, which initBottomLayout and
        // initMemberList need, and initView creates the container and loading views that
        // initPreview's share path touches. When parsing fails only a toast is shown; the audio
        // and headset setup below still runs, with mHeadBar still null.
        if (parseIntent()) {
            initData()
            initView()
            initBottomLayout()
            initDialog()
            initPreview()
            preloadShareInfo()
            // Registering after the views exist keeps handlers from touching uninitialised fields.
            // Because onUserSubStreamEvent is a sticky subscriber, any pending screen-share event
            // is delivered as soon as this call registers.
            EventBus.getDefault().register(this)
            initMemberList()
            TencentImManagerImpl.newInstance().addGroupStateListener(groupState)
            MeetingMainActivity.muteLocalAudio(mTRTCCloud, muteLocalAudio)
            // A link code takes precedence over imUid; only one invite is sent, on an IO thread
            // because it goes over the network.
            if (!TextUtils.isEmpty(linkCode)) {
                Log.d(TAG, "MeetingMainActivity create with linkCode : $linkCode")
                MiteeIOThread.execute(object : Runnable {
                    override fun run() {
                        MiteeScanDialogFragment.inviteDevice(roomCode, roomId, linkCode, "", null)
                    }
                })
            } else if (!TextUtils.isEmpty(imUid)) {
                MiteeIOThread.execute(object : Runnable {
                    override fun run() {
                        MiteeScanDialogFragment.inviteDevice(roomCode, roomId, "", imUid, null)
                    }
                })
            }
            listenIMChanged()
        } else {
            ToastUtils.getInstance().showGlobalShort(getString(R.string.enter_meeting_fail_data_empty))
        }

        HeadSetHelper.getInstance().init(applicationContext)
        HeadSetHelper.getInstance().addListener(this)
        FeatureConfig.getInstance().isBluetoothConnected = AudioUtils.isBluetoothHeadsetOn()
        FeatureConfig.getInstance().isWriedHeadsetConnected = AudioUtils.isWiredHeadsetOn(this)
        // Picks the starting audio route. Example: remote audio muted in config and a wired
        // headset plugged in gives currState WIREDHEADSET with remote audio unmuted; with no
        // headset it stays MUTE and remote audio stays muted. When not muted, any headset wins
        // over the speaker and wired wins over Bluetooth.
        if (FeatureConfig.getInstance().isMuteRemoteAudio) {
            currState = FeatureConfig.VOICE_STATE.MUTE
            if (FeatureConfig.getInstance().isBluetoothConnected || FeatureConfig.getInstance().isWriedHeadsetConnected) {
                mTRTCCloud.muteAllRemoteAudio(false)
                if (FeatureConfig.getInstance().isWriedHeadsetConnected) {
                    currState = FeatureConfig.VOICE_STATE.WIREDHEADSET
                    mHeadBar?.setSpeakerIcon(R.drawable.icon_wired_headphone)
                } else {
                    currState = FeatureConfig.VOICE_STATE.BLUETOOTH
                    mHeadBar?.setSpeakerIcon(R.drawable.icon_dialog_bluetooth)
                }
            } else {
                mTRTCCloud.muteAllRemoteAudio(true)
            }
        } else {
            mHeadBar?.setSpeakerIcon(R.drawable.icon_dialog_speaker)
            mTRTCCloud.muteAllRemoteAudio(FeatureConfig.getInstance().isMuteRemoteAudio)
            if (FeatureConfig.getInstance().isBluetoothConnected || FeatureConfig.getInstance().isWriedHeadsetConnected) {
                mTRTCCloud.muteAllRemoteAudio(false)
                if (FeatureConfig.getInstance().isWriedHeadsetConnected) {
                    currState = FeatureConfig.VOICE_STATE.WIREDHEADSET
                    mHeadBar?.setSpeakerIcon(R.drawable.icon_wired_headphone)
                    changeToWiredHeadset()
                } else {
                    currState = FeatureConfig.VOICE_STATE.BLUETOOTH
                    mHeadBar?.setSpeakerIcon(R.drawable.icon_dialog_bluetooth)
                    changeToBluetooth()
                }
            } else {
                currState = FeatureConfig.VOICE_STATE.SPEAKER
                mTRTCCloud.setAudioRoute(TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER)
            }
        }
        MiteeEventManager.getInstance().registerEvent(this)
        // The head bar's quality view is hidden in full screen, so this subclass adds a short
        // toast for bad or poor network only while the preview is full screen, after the base
        // handling.
        networkQualityHelper = object : NetworkQualityHelper(mHeadBar?.getNetQualityView()) {
            override fun handleBadNetwork() {
                super.handleBadNetwork()
                if (docPreviewPresenter?.getMediaControlView()?.isFullScreen == true) {
                    ToastUtils.getInstance().showNetQualityShort(R.drawable.icon_net_bad)
                }
            }

            override fun handlePoorNetwork() {
                super.handlePoorNetwork()
                if (docPreviewPresenter?.getMediaControlView()?.isFullScreen == true) {
                    ToastUtils.getInstance().showNetQualityShort(R.drawable.icon_net_poor)
                }
            }
        }
        MiteeEventManager.getInstance().registerEvent(networkQualityHelper)
        // Cleared again in onDestroy, so it reflects whether a meeting screen is alive.
        UserGlobal.isUserInMeeting = true
    }

    private fun listenIMChanged() {
        // A new ImStateListener is added on every call; onCreate calls this once, after the
        // meeting data has parsed.
        V2TIMManager.getInstance().addIMSDKListener(ImStateListener(this))
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "---- onResume")
        // The notification permission check with its UI runs only on the first resume of this
        // instance.
        if (!hasCheckedNotificationPermission) {
            hasCheckedNotificationPermission = true
            checkNotificationPermission()
        }
        PreviewImgConfig.needOverride = true
        docPreviewPresenter?.resume()
        bottomWrapperLayout?.onResume()
    }

    override fun onPause() {
        Log.d(TAG, "---- onPause")
        super.onPause()
        // Leaving the screen without finishing shows the ongoing-meeting notification; a finishing
        // activity skips it.
        if (!isFinishing) {
            setNotificationVisible(true)
        }
        docPreviewPresenter?.pause()
        bottomWrapperLayout?.onPause()
    }

    private fun checkNotificationPermission() {
        if (notificationHelper == null) {
            notificationHelper = NotificationHelper(this)
        }
        notificationHelper?.checkNotificationWithUI()
    }

    /**
     * Returns false and does nothing when the helper was never created (it is made on first
     * resume) or notification permission is missing. Hiding happens only if this instance showed
     * the notification, so an extra hide call does nothing.
     */
    private fun setNotificationVisible(visible: Boolean): Boolean {
        if (notificationHelper != null && notificationHelper!!.checkNotifcation()) {
            Log.d(TAG, "setNotificationVisible : $visible, hasShowNotification=$hasShowNotification")
            if (visible) {
                hasShowNotification = true
                MeetingService.showNotification(this)
            } else if (hasShowNotification) {
                hasShowNotification = false
                MeetingService.hideNotification(this)
            }
            return true
        }
        Log.d(TAG, "not has notification permission.")
        return false
    }

    /**
     * Runs on a background thread. It copies the scale fields into an ImageScaleEvent and reports
     * it under the key "image_scale"; notifyPageChange then overwrites the copied page with
     * currentPage.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onNotifyImgEvent(ev: NotifyImageEvent) {
        Log.e("MiteeScale", "recv onNotifyImgEvent = " + JSON.toJSONString(ev))
        val imageScaleEvent = ImageScaleEvent()
        imageScaleEvent.scale = ev.scale
        imageScaleEvent.offset_x = ev.offset_x
        imageScaleEvent.offset_y = ev.offset_y
        imageScaleEvent.page = ev.page
        imageScaleEvent.rotate = ev.rotate
        notifyPageChange("image_scale", imageScaleEvent)
    }

    /**
     * Play, pause and seek are broadcast only while this device is sharing. Example: "play" at
     * position 12000 sends {"position":12000,"state":1} with the state ref set to 1, "pause" sends
     * state 0 with the ref still 1, and "SEEK" sends only the position with the ref left at 0. Any
     * other behavior builds no message and sends nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVideoPlayEvent(ev: OnVideoPlayEvent) {
        Log.d(TAG, "recv OnFullScreenEvent = " + JSON.toJSONString(ev) + ",isSelfShareFile = " + isSelfShareFile)
        Log.e("ACC", "recv OnFullScreenEvent = " + JSON.toJSONString(ev) + ",isSelfShareFile = " + isSelfShareFile)
        when (ev.behavior) {
            "SEEK", "play", "pause" -> {
                if (!isSelfShareFile) {
                    return
                } else {
                    val data = JSONObject()
                    val position = ev.position
                    val state = Ref.IntRef()
                    state.element = 0
                    data["position"] = position
                    var msg: IMiteeMsg? = null
                    if (TextUtils.equals(ev.behavior, "SEEK")) {
                        msg = IMiteeMsg.videoSeek(data.toJSONString())
                    }
                    if (TextUtils.equals(ev.behavior, "play")) {
                        data["state"] = 1
                        state.element = 1
                        msg = IMiteeMsg.videoPlay(data.toJSONString())
                    }
                    if (TextUtils.equals(ev.behavior, "pause")) {
                        data["state"] = 0
                        state.element = 1
                        msg = IMiteeMsg.videoPause(data.toJSONString())
                    }
                    Log.e("ACC", "send msg = " + JSON.toJSONString(msg))
                    if (msg != null) {
                        MiteeIOThread.execute(VideoPlayTask(msg, this, state, position))
                    }
                }
            }
            "fullscreen" -> {
                // Landscape is requested first; the resulting configuration change drives the
                // actual layout through onConfigurationChanged.
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                mHeadBar?.showBackBtn(true, false)
            }
        }
    }

    /**
     * Three cases: no file and a click opens the document picker; no file, no click, a preview
     * payload and isSelf shares that preview; a file from another member is shown locally. Since
     * refreshPreview always marks self-sharing, the receiving path clears the flag straight after
     * it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShareEvent(event: ShareFileEvent) {
        Log.d(TAG, "MeetingMainActivity receive onShareEvent, " + "isSelf=" + event.isSelf + ", isPreview=" + (event.previewData != null) + ", " + "isFile=" + (event.data != null) + ",isClick = " + event.isClick)

        if (event.data == null) {
            if (event.isClick) {
                shareDoc()
            } else {
                if (event.previewData == null) {
                    return
                }
                if (event.isSelf) {
                    shareToRoom(event.previewData)
                }
            }
        } else {
            if (event.isSelf) {
                return
            }
            refreshPreview(event.data)
            isSelfShareFile = false
            docPreviewPresenter?.setIsSelfShareFile(false)
        }
    }

    /**
     * The event page is 0-based while currentPage is 1-based, hence the +1. The scroll is posted
     * so it runs after refreshUI(-1) has laid the preview out again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onExitSpeechMode(event: ExitSpeechModeEvent) {
        PreviewImgConfig.needOverride = true

        docPreviewPresenter?.refreshUI(-1)
        currentPage = event.page + 1
        currShareFileKey = event.fileKey
        docPreviewPresenter?.getView()?.post { docPreviewPresenter?.scrollToPage(event.page, false) }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShareRoomEvent(event: ShareRoomEvent) {
        Log.d(TAG, "onShareRoomEvent : " + event.shareRoom)
        ShareRoomHelper.shareWechat(this, event.shareRoom, shareRoomListener)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShareWechatEnterpriseEvent(event: ShareWechatEnterpriseEvent) {
        Log.d("MiteeOrder", "ShareWechatEnterpriseEvent : " + event.shareRoom)
        ShareWechatEnterpriseHelper.shareWechatEnterprise(this, event.shareRoom, null)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShareDingTalkEvent(event: DingTalkEvent) {
        Log.d("MiteeOrder", "DingTalkEvent : " + event.shareRoom)
        DingTalkHelper.shareDingTalk(this, event.shareRoom, null)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShareFlyBookEvent(event: FlyBookEvent) {
        Log.d(TAG, "FlyBookEvent : " + event.shareRoom)
        FlyBookHelper.shareFlyBook(this, event.shareRoom, null)
    }

    /**
     * The picker is built once and reused; picking an item stops the spinner before shareToRoom
     * starts it again for the upload.
     */
    private fun initDialog() {
        if (selectDocDialog == null) {
            selectDocDialog = CloudListDialog()
            selectDocDialog?.setCloudPresenter(CloudPresenter(this, CloudConfig().apply {
                selectIconRes = R.drawable.icon_cloud_push_to_tv
                showSelectBtn = true
                style = RightIconStyle.SHOW_CUSTOM
                scene = CloudScene.NORMAL_MEETING
                enableMultiSelect = false
            }))
            selectDocDialog?.callback = object : CloudListDialog.ICloudListDialogCallback {
                override fun onSelectItem(data: FileData?) {
                    Log.d(TAG, "shareDoc onSelectItem : $data")
                    loadingDrawable?.stop()
                    loadingView?.visibility = View.GONE
                    shareToRoom(data)
                }
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPushEvent(ev: PushEvent) {
        val fileData = ev.fileData
        fileData?.also {
            Log.d(TAG, "onPushEvent filedata : $fileData")
            loadingDrawable?.stop()
            loadingView?.visibility = View.GONE
            shareToRoom(it)
        }
    }

    /**
     * Video gets play state 1, a document gets page 1, and every other category or null gets no
     * state at all.
     */
    fun getShowState(cate: FileCategory?): ShowState? {
        var state: ShowState? = null
        if (cate == FileCategory.VIDEO || cate == FileCategory.DOC) {
            state = ShowState()
            if (cate == FileCategory.VIDEO) {
                state.video_play_state = 1
            } else {
                state.doc_page_num = 1
            }
        }

        return state
    }

    /**
     * Falls back from fileCategory to metaData.media_type to metaData.mimetype. Example: an empty
     * category and empty media_type leave the mime type to decide; a null file returns null before
     * any lookup.
     */
    fun getFileCategory(data: FileData?): FileCategory? {
        if (data == null) {
            return null
        }
        var category = data.fileCategory
        if (TextUtils.isEmpty(category)) {
            category = data.metaData.media_type
        }
        return FileCategory.getFileCategory(if (TextUtils.isEmpty(category)) data.metaData.mimetype else category)
    }

    /**
     * An empty file_key means the file is still syncing, so the user gets a toast and nothing is
     * sent. Otherwise the spinner starts, the picture config is reset for the current full-screen
     * state, the key is remembered and the share request runs on an IO thread.
     */
    private fun shareToRoom(data: FileData?) {
        if (data == null) return
        if (TextUtils.isEmpty(data.file_key)) {
            ToastUtils.getInstance().showGlobalShort(getString(R.string.miitee_file_syning_please_await))
            return
        }
        loadingView?.visibility = View.VISIBLE
        loadingDrawable?.start()
        val isfullscreen = docPreviewPresenter?.getMediaControlView()?.isFullScreen ?: false
        PreviewImgConfig.resetPicConfig(isfullscreen)
        currShareFileKey = data.file_key
        MiteeIOThread.execute(ShareFileRunnable(this, data))
    }

    /**
     * Toggles the bars: if the head bar is visible both slide out and the window goes full screen,
     * otherwise they slide back and the flag is cleared. Either way the pending auto-hide is
     * cancelled and re-armed for 3 s.
     */
    private fun showControlBar() {
        container.removeCallbacks(hideControlBar)
        val isVisible = mHeadBar?.visibility == View.VISIBLE
        val headBarY = if (isVisible) -UI.getDp(44f) else 0f
        val controlY = if (isVisible) UI.getDp(44f) else 0f
        SimpleAnimUtil.verticalAnim(mHeadBar, headBarY, isVisible)
        SimpleAnimUtil.verticalAnim(meetingControlView, controlY, isVisible)
        if (!isVisible) {
            window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else {
            window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        container.postDelayed(hideControlBar, 3000)
    }

    /**
     * Same checks as the FileData overload, but no spinner is started on this path.
     */
    private fun shareToRoom(data: FilePreviewData?) {
        Log.d(TAG, "shareToRoom by previewData : $data")
        if (data == null) return
        if (TextUtils.isEmpty(data.fileKey)) {
            ToastUtils.getInstance().showGlobalShort(getString(R.string.miitee_file_syning_please_await))
            return
        }
        val isFullScreen = docPreviewPresenter?.getMediaControlView()?.isFullScreen ?: false
        PreviewImgConfig.resetPicConfig(isFullScreen)
        currShareFileKey = data.fileKey
        MiteeIOThread.execute(ShareFilePreviewRunnable(this, data))
    }

    /**
     * Creates the presenter lazily and attaches its view to the container only when it has no
     * parent, so repeated calls never add it twice. Preview data is cleared so only the file
     * drives the view; updateUI(false) picks the file-data mode and the view returns to the first
     * page.
     */
    fun refreshPreview(data: FileData?) {
        isSelfShareFile = true
        if (docPreviewPresenter == null) {
            docPreviewPresenter = DocPreviewPresenter(this, CloudScene.NORMAL_MEETING)
            docPreviewPresenter?.create(this)
            docPreviewPresenter?.setItemClickListener(onItemClickListener)
        }
        docPreviewPresenter?.let {
            // Height comes from PreviewImgConfig.HEIGHT, which resetPicConfig may have changed
            // beforehand.
            if (it.getView()?.parent == null) container.addView(it.getView(), FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, PreviewImgConfig.HEIGHT))
            it.getView()?.visibility = View.VISIBLE
            meetingControlView?.visibility = View.VISIBLE
            it.setPreviewData(null)
            it.setFileData(data)
            it.setIsSelfShareFile(isSelfShareFile)
            it.updateUI(false)
            it.scrollToPage(0, false)
        }
    }

    /**
     * Preview-data counterpart: the file data is cleared and updateUI(true) selects the
     * preview-data mode. A presenter created here gets no item click listener.
     */
    fun refreshPreview(data: FilePreviewData?) {
        isSelfShareFile = true
        if (docPreviewPresenter == null) {
            docPreviewPresenter = DocPreviewPresenter(this, CloudScene.NORMAL_MEETING)
            docPreviewPresenter?.create(this)
        }

        docPreviewPresenter?.let {
            if (it.getView()?.parent == null) container.addView(it.getView(), FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, PreviewImgConfig.HEIGHT))
            it.getView()?.visibility = View.VISIBLE
            // setRoomInfo is given an empty string whenever a room id is known.
            if (roomId != null) {
                it.setRoomInfo("")
            }
            meetingControlView?.visibility = View.VISIBLE
            it.setPreviewData(data)
            it.setFileData(null)
            it.setIsSelfShareFile(isSelfShareFile)
            it.updateUI(true)
            Log.d(it.TAG, "after refreshPreview call scrollToPage 0")
            it.scrollToPage(0, false)
        }
    }

    /**
     * Returns false when the bundle or its meeting info is missing, leaving all fields unset. The
     * launch file is read before that check.
     */
    private fun parseIntent(): Boolean {
        val bundle = intent.getBundleExtra("bundle")
        val detailInfo = bundle?.getParcelable<MeetingDetailInfo>("info")

        previewFileData = bundle?.getParcelable("fileData")
        Log.d(TAG, "MeetingActivity parseIntent, info=$detailInfo")
        if (detailInfo == null) {
            return false
        }

        this.detailInfo = detailInfo
        roomCode = detailInfo.roomCode
        groupId = detailInfo.groupId
        activityGroupId = detailInfo.activityGroupId
        roomId = detailInfo.roomId
        topic = detailInfo.topic
        creator = detailInfo.creator
        createTime = detailInfo.createTime

        // Example: an empty topic with a creator set becomes the creator followed by the
        // create-meeting suffix string.
        if (TextUtils.isEmpty(topic) && !TextUtils.isEmpty(creator)) {
            topic = creator + getString(R.string.create_meeting_suffix)
        }
        // The bundle cannot be null here, since a non-null detailInfo was read from it.
        linkCode = bundle!!.getString("linkCode")
        imUid = bundle.getString("imUid")
        activityId = bundle.getString("activityId", "")
        Log.d(TAG, "MeetingActivity parseIntent, detailInfo=" + detailInfo + ", , linkCode=" + linkCode + ", activityId= " + activityId + ", createUid= " + activityId)
        return true
    }

    private var isInit = false
    /**
     * Runs once per instance. Null ids become empty strings for the helper, which is also handed
     * to FileReportHelper. Each member list load can show the owner-change dialog, feed the bottom
     * panel and refresh the screen sharer's name.
     */
    private fun initData() {
        if (isInit) {
            return
        }
        isInit = true
        memberListHelper = MemberListHelper(groupId ?: "", roomId ?: "", activityId ?: "")
        FileReportHelper.setMemberListHelper(memberListHelper)
        memberListHelper.setCallback(object : MemberListObserver {
            override fun onMemberListLoaded() {
                showOwnerChangeDialog()
                bottomWrapperLayout?.onMemberListLoaded()
                updatePcShareInfo()
            }

            override fun setMemberListHelper(helper: IMemberListHelper?) {
            }
        })
    }

    private var previewFileData: FileData? = null
    /**
     * With a launch file the activity shares it straight away; otherwise it asks for whatever the
     * room is already sharing, with overturn set to true.
     */
    private fun initPreview() {
        if (docPreviewPresenter == null) {
            docPreviewPresenter = DocPreviewPresenter(this, CloudScene.NORMAL_MEETING)
            docPreviewPresenter?.create(this)
            docPreviewPresenter?.setItemClickListener(onItemClickListener)
            docPreviewPresenter?.setCallback(InitPreviewCallback(this))
        }
        PreviewImgConfig.resetPicConfig(false)
        if (previewFileData != null) {
            shareToRoom(previewFileData)
        } else {
            val data = JSONObject()
            data["room_id"] = roomId
            data["overturn"] = true
            openFilePreview(data)
        }
    }

    /**
     * Keeps preloadShareInfo from starting a second request while one is flagged.
     */
    @Volatile
    private var isRequestingShareInfo = false
    var shareInfo: ShareRoom? = null
    var activityGroupId: String? = null
    /**
     * 1-based page last reported or received; outgoing scale reports stamp it onto every event.
     */
    var currentPage = 1

    /**
     * A null event becomes a blank ImageScaleEvent, the page is always set to currentPage, and a
     * null key is sent as an empty string. Nothing is sent unless this device is sharing.
     */
    fun notifyPageChange(key: String?, event: ImageScaleEvent?) {
        val data = Ref.ObjectRef<ImageScaleEvent?>()
        data.element = ImageScaleEvent()
        if (event != null) {
            data.element = event
        }
        data.element!!.page = currentPage
        if (isSelfShareFile) MiteeIOThread.execute(ImageScaleReporter(this, data.element!!, key ?: ""))
    }

    /**
     * When someone else's document is zoomed and the control view is not in follow mode, a toast
     * appears and the follow button is shown; a null control view skips it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onScaleEvent(ev: OnScaleEvent) {
        if (ev.inScale && !isSelfShareFile && meetingControlView != null && !meetingControlView!!.isFollowMode) {
            ToastUtils.getInstance().showGlobalShort(getString(R.string.miitee_look_doc))
            meetingControlView?.showFollowBtn(true)
            showTip = false
        }

    }

    /**
     * Reconnecting hides the error view and cancels both timers. Losing the network shows the
     * error after 3 s and the retry dialog after 60 s; a drop and reconnect within 2 s shows
     * nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNetworkChange(ev: NetworkEvent) {
        val connected = NetworkUtils.isConnected(this)
        Log.d(TAG, "onNetworkChange state => $currState")
        if (connected) {
            netErrorView?.visibility = View.GONE
            MiteeUIThread.removeTask(showErrorTip)
            MiteeUIThread.removeTask(countDownRunnable)
        } else {
            MiteeUIThread.removeTask(showErrorTip)
            MiteeUIThread.execute(3000, showErrorTip)
            MiteeUIThread.execute(60000, countDownRunnable)
        }
    }

    /**
     * The dialog is built once and reused. The exit button leaves and destroys the room; the other
     * button shows this dialog again while still offline, and does nothing more once the network
     * is back.
     */
    fun reEnterRoom() {
        weakRef?.get()?.also {
            if (reEnterDialog == null) {
                reEnterDialog = SDialog(it, getString(R.string.miitee_not_goto_meeting_again), getString(R.string.miitee_check_network), getString(R.string.meeting_exit), getString(R.string.miitee_retry), R.color.mitee_exit_cancel_color, R.color.mitee_common_color, object : SDialog.SDialog2Listener {
                    override fun onClick(l: Boolean, view: View) {
                        if (l) {
                            exit(true)
                        } else {
                            if (!NetworkUtils.isConnected(it)) {
                                reEnterRoom()
                            }
                        }
                    }
                })
            }
            reEnterDialog?.show()
        }
    }

    /**
     * Same dialog pattern as reEnterRoom; choosing to rejoin while still offline hands over to the
     * reEnterRoom dialog.
     */
    private fun retry() {
        weakRef?.get()?.also {
            if (retryDialog == null) {
                retryDialog = SDialog(it, getString(R.string.loadtips_network_err), getString(R.string.miitee_check_network_try_join_meeting), getString(R.string.meeting_exit), getString(R.string.miitee_join_meetiing_again), R.color.mitee_exit_cancel_color, R.color.mitee_common_color, object : SDialog.SDialog2Listener {
                    override fun onClick(l: Boolean, view: View) {
                        Log.e("tag", "click l = $l")
                        if (l) {
                            exit(true)
                        } else {
                            if (!NetworkUtils.isConnected(it)) {
                                reEnterRoom()
                            }
                        }
                    }
                })
            }
            retryDialog?.show()
        }
    }

    /**
     * Events for groups other than the meeting group or the activity group are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOtherUserFilePreview(event: FilePreviewEvent) {
        if (!TextUtils.equals(event.groupID, groupId) && !TextUtils.equals(event.groupID, activityGroupId)) {
            return
        }
        Log.d(TAG, "onReceive FilePreviewEvent subKey = " + event.subKey)
        // An "open" command switches this device to the viewer role and hides the follow button
        // before loading the shared file.
        if ("open".equals(event.subKey, ignoreCase = true)) {
            showTip = false
            meetingControlView?.showFollowBtn(false)
            val data = JSON.parseObject(event.msg)
            openFilePreview(data)
        } else if ("change_page".equals(event.subKey, ignoreCase = true)) {
            // The incoming page is 1-based, so page 3 scrolls to index 2. currentPage is updated
            // first, so while isFollowMode is true the page is recorded but the view is not moved.
            MiteeUIThread.execute(object : Runnable {
                override fun run() {
                    Log.d(TAG, "event \u6536\u5230\u6587\u6863\u7ffb\u9875\u6d88\u606f")
                    try {
                        val imageScaleEvent = JSON.parseObject(event.msg, ImageScaleEvent::class.java)
                        Log.d(TAG, "onReceive page change cmd")
                        // Parse failures are logged and dropped, so a malformed message changes
                        // nothing.
                        val page = imageScaleEvent.page
                        currentPage = page
                        if (meetingControlView?.isFollowMode == true) {
                            return
                        }
                        showTip = false
                        docPreviewPresenter?.scrollToPage(page - 1, false)
                        EventBus.getDefault().post(imageScaleEvent)
                    } catch (e: Exception) {
                        Log.e("MiteeScale", "doc page change e= $e")
                        e.printStackTrace()
                    }
                }
            })
        } else if ("close".equals(event.subKey, ignoreCase = true)) {
            // Reset runs before the UI task so the empty view is laid out with the portrait
            // picture config.
            PreviewImgConfig.resetPicConfig(false)
            MiteeUIThread.execute(object : Runnable {
                override fun run() {
                    Log.d(TAG, "event \u6536\u5230\u6587\u6863\u3010\u5173\u95ed\u3011\u6d88\u606f")
                    docPreviewPresenter?.destroy()
                    refreshStopShareView()
                }
            })
        }
    }

    fun openFailReload() {
        if (jsonObject != null) {
            loadingView?.visibility = View.VISIBLE
            loadingDrawable?.start()
            openFilePreview(jsonObject!!)
        }
    }

    /**
     * Stores the payload for openFailReload and switches to the viewer role; overturn defaults to
     * false when the key is absent.
     */
    fun openFilePreview(jObj: JSONObject) {
        jsonObject = jObj
        isSelfShareFile = false
        val roomId = jObj.getString("room_id")
        var overturn = false
        if (jObj.containsKey("overturn")) {
            overturn = jObj.getBoolean("overturn")
        }
        MiteeIOThread.execute(OpenFilePreviewTask(this, roomId, Ref.BooleanRef().apply { element = overturn }))
    }

    private fun initView() {
        netErrorView = findViewById(R.id.no_network_view)

        emptyPreview = ShareFileEmptyLayout(this)
        // Without a topic the empty view shows the default title formatted with the creator.
        if (!TextUtils.isEmpty(topic)) {
            emptyPreview.setTopic(topic)
        } else {
            emptyPreview.setTopic(getString(R.string.default_meeting_title, creator))
        }
        emptyPreview.setOnShareDocClickListener(this)

        meetingTips = findViewById<ConstraintLayout>(R.id.meeting_tips)
        meetingTips.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                Log.d(TAG, "meetingTips click, exitInputState")
                bottomWrapperLayout?.exitInputState()
            }
        })
        Log.d("hui", "initView---")
        rootLayout = findViewById(R.id.rootLayout)
        loadingView = findViewById(R.id.loadingView)
        loadingDrawable = CircularProgressDrawable(this)
        loadingDrawable?.strokeWidth = 4.0f
        loadingDrawable?.centerRadius = 40f
        loadingDrawable?.setColorSchemeColors(Color.WHITE)
        loadingView?.setImageDrawable(loadingDrawable)


        voiceBtn = findViewById(R.id.miitee_hold_down_speech)
        voiceLayout = findViewById(R.id.miitee_voice_layout)
        voiceAnimationView = findViewById(R.id.miitee_miitee_voice_animation_list)
        // The cast requires the animation view's background in the layout to be an
        // AnimationDrawable.
        mAnimationDrawable = voiceAnimationView?.background as AnimationDrawable
        miteeLayout = findViewById(R.id.miitee_layout)
        container = findViewById(R.id.share_doc_view)
        container.addView(emptyPreview, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        btnInvite = findViewById(R.id.btn_invite)

        mPcShareLayout = findViewById(R.id.pc_share_layout)
        mPcShareFullBtn = findViewById(R.id.pc_share_full_btn)
        mPcShareName = findViewById(R.id.pc_share_name)

        mScreenShareView = findViewById(R.id.live_cloud_remote_screenshare)
        // 16:9 preview area plus the height of the control bar below it
        containerHeight = (DimensUtils.getDeviceWidth(this) * 9f / 16 + UI.getDp(48.36f)).toInt()
        // Example: a 1080-pixel-wide device gives 1080 × 9 / 16 = 607.5 before the bar height is
        // added, and toInt truncates the sum.
        container.layoutParams.apply {
            (this as ConstraintLayout.LayoutParams).height = containerHeight
            container.layoutParams = this
        }

        var params = mPcShareLayout?.layoutParams as ConstraintLayout.LayoutParams
        params.height = containerHeight
        mPcShareLayout?.layoutParams = params
        // The screen-share view keeps a pure 16:9 height using integer math (1080 gives 607) and
        // is pinned to the top of the share layout.
        val params3 = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, DimensUtils.getDeviceWidth(this) * 9 / 16)
        params3.topToTop = R.id.pc_share_layout
        params3.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
        params3.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
        mScreenShareView?.layoutParams = params3
        Log.e("hui", "params3 = " + JSON.toJSONString(params3))

        btnInvite?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                showInviteDialog()
            }
        })
        // The room code label, network quality view, timer and room code all open the same invite
        // dialog.
        findViewById<View>(R.id.room_code_label).setOnClickListener { showInviteDialog() }
        findViewById<View>(R.id.netQualityView).setOnClickListener { showInviteDialog() }
        findViewById<View>(R.id.chronometerTv).setOnClickListener { showInviteDialog() }
        findViewById<View>(R.id.room_code).setOnClickListener { showInviteDialog() }

        // In portrait this requests landscape and flags the click so onConfigurationChanged lays
        // out the share view; in landscape it goes back through exitFullScreen.
        mPcShareFullBtn?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val resources = getResources()
                if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    isPcShareFullClick = true
                } else {
                    exitFullScreen(false)
                }
            }
        })

        // Taps on the share area toggle the bars only in landscape.
        mPcShareLayout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val resources = getResources()
                if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    showControlBar()
                }
            }
        })

        fakeStatusBar = findViewById(R.id.fake_status_bar)
        meetingControlView = findViewById(R.id.meeting_control)
        meetingControlView?.setListener(ShareFileListener(this))
        mHeadBar = findViewById<BaseHeadView>(R.id.head_bar)
        mHeadBar?.initView()
        // Requires head_bar to exist in the layout, since the listener is built with the non-null
        // bar.
        mHeadBar?.setOnClickListener(HeadBarClickListener(mHeadBar!!, this@MeetingMainActivity))

        // A null or unparseable createTime skips both the timer and the room code, because both
        // calls sit inside the same try.
        try {
            mHeadBar?.beginChronography(MiteeRoom.sdf.parse(createTime).time)
            mHeadBar?.setRoomCode(roomCode)
        } catch (e: Exception) {
        }

        container.mListener = ScrollListener(this)
        initListener()
    }

    /**
     * Returns false at the first of write storage, read storage or record audio that is not
     * granted.
     */
    private fun checkPermission(): Boolean {
        var granted = PermissionUtils.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (!granted) {
            return false
        }
        granted = PermissionUtils.checkPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
        if (!granted) {
            return false
        }
        granted = PermissionUtils.checkPermission(this, Manifest.permission.RECORD_AUDIO)
        return if (!granted) {
            false
        } else true
    }

    /**
     * Despite the name the flag means gone: true hides the layout and stops the animation, false
     * shows it and starts it.
     */
    private fun setVoiceVisible(isGone: Boolean) {
        if (isGone) {
            voiceLayout?.visibility = View.GONE
            mAnimationDrawable?.stop()
        } else {
            voiceLayout?.visibility = View.VISIBLE
            mAnimationDrawable?.start()
        }
    }

    /**
     * Touch down resets both flags and re-arms the 500 ms timer, removing any still-pending one
     * first. The listener returns true for every event, so the button receives the whole gesture.
     */
    private fun initListener() {
        voiceBtn?.setOnTouchListener(View.OnTouchListener { v, event ->
            when (event!!.action) {
                MotionEvent.ACTION_DOWN       -> {
                    isUp = false
                    isMonitorDown = false
                    voiceBtn?.setBackgroundResource(R.drawable.btn_hold_up_speech)
                    voiceBtn?.removeCallbacks(downRunnable)
                    // Talking starts only after the button has been held for a moment
                    voiceBtn?.postDelayed(downRunnable, 500)

                }
                // The pending downRunnable is not removed here; isUp makes it bail instead.
                // Example: releasing after 300 ms leaves the mic untouched, while releasing after
                // 800 ms toggles it back.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    Log.d("wesly", "ACTION_UP isUp:$isUp isMonitorDown:$isMonitorDown")
                    isUp = true
                    setVoiceVisible(true)
                    voiceBtn?.setBackgroundResource(R.drawable.btn_hold_down_speech)
                    if (isMonitorDown) {
                        isMonitorDown = false
                        upTouch()
                    }
                }
            }
            true
        })
    }


    /**
     * "change_state" and "seek" drive the local player; "report" sends the state with the current
     * room and file key on an IO thread. Other keys are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRecVideoEvent(ev: VideoEvent) {
        Log.e(TAG, "recv video event = " + JSON.toJSONString(ev))
        when (ev.key) {
            "change_state" -> docPreviewPresenter?.updatePlayState(ev.playState)
            "seek" -> docPreviewPresenter?.seekTo(ev.position)
            "report" -> MiteeIOThread.execute { FileReportHelper.reportVideoStateChange(roomId, currShareFileKey, ev.playState, ev.position, 0) }
            else -> {
            }
        }
    }

    private fun showOwnerChangeDialog() {
        MiteeUIThread.execute(OwnerChangeDialogRunnable(this))
    }

    /**
     * Owner means role 1 for the key made of the IM login user plus the device id, a matching
     * creator uid, and a matching creator device. A missing createDid counts as a device match.
     */
    private fun isMeetingOwner(): Boolean {
        val role = memberListHelper.getRole(V2TIMManager.getInstance().loginUser + Utils.getUniquePsuedoID())
        val sequence = detailInfo?.createUid
        val imUserInfo = UserInfoHelper.getImUserInfo()
        val sameUid = TextUtils.equals(sequence, imUserInfo?.uid)
        // Example: an empty createDid makes sameDid true, so ownership rests on the role and the
        // uid.
        val sameDid = if (!TextUtils.isEmpty(detailInfo?.createDid)) TextUtils.equals(detailInfo?.createDid, Utils.getUniquePsuedoID()) else true
        Log.d(TAG, "check isMeetingOwner, role=$role, sameUid=$sameUid, sameDid=$sameDid")
        if (!sameUid) {
            Log.d(TAG, "myUid=${UserInfoHelper.getImUserInfo()?.uid}, creatorUid=${detailInfo?.createUid}")
        }

        if (!sameDid) {
            Log.d(TAG, "myDid=${Utils.getUniquePsuedoID()}, creatorDid=${detailInfo?.createDid}")
        }

        return role != null && role == 1 && sameUid && sameDid
    }

    /**
     * The bottom panel shares memberListHelper, so initData must run first.
     */
    private fun initBottomLayout() {
        bottomWrapperLayout = MeetingBottomWrapperPresenter(this@MeetingMainActivity, supportFragmentManager, findViewById(R.id.bottomWrapper))
        bottomWrapperLayout?.initView(detailInfo)
        bottomWrapperLayout?.info = detailInfo
        bottomWrapperLayout?.setMemberListHelper(memberListHelper)
        // Typing hides the preview container and shows the tips overlay; tapping the overlay calls
        // exitInputState.
        bottomWrapperLayout?.callback = object : MeetingBottomWrapperPresenter.MeetingBottomCallback {
            override fun onBottomInputStateChanged(isInput: Boolean) {
                container.visibility = if (isInput) View.GONE else View.VISIBLE
                meetingTips.visibility = if (isInput) View.VISIBLE else View.GONE
            }
        }
        // Hold-to-talk from the bottom panel goes through the same mic toggles as the voice
        // button.
        bottomWrapperLayout?.monitor = object : SpeechMonitor {
            override fun down() {
                downTouch()
            }

            override fun up() {
                upTouch()
            }

            override fun cancel() {}
        }
        // The panel is started and resumed here; the activity's own onResume forwards onResume to
        // it as well.
        bottomWrapperLayout?.onStart()
        bottomWrapperLayout?.onResume()
    }

    /**
     * Both downTouch and upTouch flip the mute flag instead of setting it, so a matched pair
     * restores the previous state. Example: muted, down unmutes and disables the mic view; up
     * mutes again and re-enables it.
     */
    private fun downTouch() {
        mHeadBar?.getMicView()?.isEnabled = false
        muteLocalAudio = !muteLocalAudio
        MeetingMainActivity.muteLocalAudio(mTRTCCloud, muteLocalAudio)
        if (muteLocalAudio) {
            mHeadBar?.getMicView()?.setBackgroundResource(R.drawable.icon_mic_disable)
        } else {
            mHeadBar?.getMicView()?.setBackgroundResource(R.drawable.icon_mic_normal)
        }
    }

    /**
     * Counterpart of downTouch; it must only follow a downTouch, or the mic stays inverted.
     */
    private fun upTouch() {
        mHeadBar?.getMicView()?.isEnabled = true
        muteLocalAudio = !muteLocalAudio
        MeetingMainActivity.muteLocalAudio(mTRTCCloud, muteLocalAudio)
        if (muteLocalAudio) {
            mHeadBar?.getMicView()?.setBackgroundResource(R.drawable.icon_mic_disable)
        } else {
            mHeadBar?.getMicView()?.setBackgroundResource(R.drawable.icon_mic_normal)
        }
    }


    /**
     * Restores the portrait layout: root padding and window fitting, the head bar re-added under
     * the fake status bar, the container and share area back to containerHeight below it, and the
     * preview at device width. isExitFullScreen is raised before portrait is requested.
     */
    fun exitFullScreen(isStopPreview: Boolean) {
        rootLayout?.fitsSystemWindows = true
        rootLayout?.requestApplyInsets()
        rootLayout?.setPadding(0, UI.getDp(44), 0, 0)
        PreviewImgConfig.resetPicConfig(false)
        val decorView = window.decorView
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        SimpleAnimUtil.verticalAnimImmediately(mHeadBar, 0f)
        SimpleAnimUtil.verticalAnimImmediately(meetingControlView, 0f)
        container.removeCallbacks(hideControlBar)
        // Removing and re-adding the head bar with fresh params is how its constraints switch back
        // to sitting below the fake status bar.
        val parent = mHeadBar?.parent as ViewGroup
        Log.e(TAG, "parent = $parent")
        parent.removeView(mHeadBar)
        parent.addView(mHeadBar, ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, UI.getDp(44)).apply {
            this.topToBottom = R.id.fake_status_bar
        })
        mHeadBar?.visibility = View.VISIBLE
        fakeStatusBar?.visibility = View.VISIBLE

        // The container and the share layout use separate LayoutParams objects, so each view keeps
        // its own constraints.
        val params2 = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, containerHeight)
        params2.topToBottom = R.id.head_bar
        params2.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
        params2.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
        container.layoutParams = params2

        val params = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, containerHeight)
        params.topToBottom = R.id.head_bar
        params.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
        params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
        mPcShareLayout?.layoutParams = params

        val params3 = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, DimensUtils.getDeviceWidth(this) * 9 / 16)
        params3.topToTop = R.id.pc_share_layout
        params3.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
        params3.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
        mScreenShareView?.layoutParams = params3

        miteeLayout.apply {
            visibility = View.GONE
        }
        // The page is read after refreshUI, and the scroll back to it is posted so it runs once
        // the new size has been laid out.
        docPreviewPresenter?.getView()?.layoutParams = FrameLayout.LayoutParams(DimensUtils.getDeviceWidth(this), PreviewImgConfig.HEIGHT)
        docPreviewPresenter?.refreshUI(1)
        docPreviewPresenter?.let {
            val curPage = it.getCurPage()
            docPreviewPresenter?.getView()?.post(ExitFullScreenRunnable(curPage, this@MeetingMainActivity))
        }

        mHeadBar?.showBackBtn(false, true)
        showFullScreenBtn(false)
        docPreviewPresenter?.getMediaControlView()?.getFullScreenBtn()?.animate()?.cancel()
        docPreviewPresenter?.getMediaControlView()?.getFullScreenBtn()?.animate()?.alpha(1f)?.setDuration(0)?.start()
        if (isSelfShareFile) meetingControlView?.hideSpeechBtn(false)
        docPreviewPresenter?.getMediaControlView()?.isLandscape = false
        docPreviewPresenter?.getMediaControlView()?.isFullScreen = false
        // Must be set before requesting portrait; otherwise the configuration change would run
        // changeScreenOrientation over this layout.
        isExitFullScreen = true
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    /**
     * Skips when a request is already flagged or no user info exists; the request runs on the
     * single-thread executor, so loads never overlap.
     */
    private fun preloadShareInfo() {
        Log.d("MiteeInvite", "preloadShareInfo, isRequesting=$isRequestingShareInfo")
        if (!isRequestingShareInfo) {
            isRequestingShareInfo = true
            if (UserInfoHelper.getMiteeUserInfo() == null) {
                return
            }
            MiteeIOThread.executeInSingleThread(PreloadShareInfoTask(this))
        }
    }

    /**
     * The dialog is created once with the share info available at that moment and reused
     * afterwards; roomId must be set.
     */
    private fun showInviteDialog() {
        if (inviteMettingDialog == null) {
            inviteMettingDialog = InviteMettingDialog(roomId!!)
            inviteMettingDialog?.apply {
                setInviteInfo(this@MeetingMainActivity.shareInfo)
                start_time = this@MeetingMainActivity.createTime
                room_code = this@MeetingMainActivity.roomCode
                topic = this@MeetingMainActivity.topic
                status = 1
                showNetQuality = true
            }
        }
        inviteMettingDialog?.show(supportFragmentManager, "inviteMeeting")
    }

    /**
     * Starts from the config's state; onCreate and the headset callbacks then overwrite it with
     * the route actually chosen.
     */
    var currState: FeatureConfig.VOICE_STATE = FeatureConfig.getInstance().configState
    /**
     * Invoked by retryLoad once the network is back.
     */
    var retryFunc: Function0<Unit> = MeetingMainActivityRetryFunc

    fun resetAudio() {
        AudioUtils.choiceAudioModel(this)
    }

    /**
     * These wrappers only delegate to AudioUtils; the TRTC route and remote mute are set
     * separately by voiceListener and the headset callbacks.
     */
    fun changeToSpeaker() {
        AudioUtils.changeToSpeaker(this)
    }

    fun changeToWiredHeadset() {
        AudioUtils.changeToWireHeadset(this)
    }

    fun changeToBluetooth() {
        AudioUtils.changeToHeadset(this)
    }

    fun changeToReceiver() {
        AudioUtils.changeToReceiver(this)
    }

    /**
     * Choosing the current state does nothing. Speaker and receiver set the TRTC route only when
     * no Bluetooth headset is connected; Bluetooth and wired both use the earpiece route; mute
     * only silences remote audio and leaves the route alone.
     */
    val voiceListener = object : SwitchVoiceDialogFragment.OnVoiceStateChangeListener {
        override fun onStateChange(state: FeatureConfig.VOICE_STATE) {
            if (currState == state) {
                return
            }
            currState = state
            when (state) {
                FeatureConfig.VOICE_STATE.SPEAKER     -> {
                    mTRTCCloud.muteAllRemoteAudio(false)
                    mHeadBar?.setSpeakerIcon(R.drawable.icon_dialog_speaker)
                    // Example: choosing speaker while Bluetooth is connected unmutes remote audio
                    // and calls changeToSpeaker but leaves the TRTC route untouched.
                    if (!FeatureConfig.getInstance().isBluetoothConnected) {
                        mTRTCCloud.setAudioRoute(TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER)
                    }
                    changeToSpeaker()
                }
                FeatureConfig.VOICE_STATE.MUTE        -> {
                    mTRTCCloud.muteAllRemoteAudio(true)
                    mHeadBar?.setSpeakerIcon(R.drawable.icon_dialog_mute)
                }
                FeatureConfig.VOICE_STATE.RECEIVER    -> {
                    if (!FeatureConfig.getInstance().isBluetoothConnected) {
                        mTRTCCloud.setAudioRoute(TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE)
                    }
                    mTRTCCloud.muteAllRemoteAudio(false)
                    changeToReceiver()
                    mHeadBar?.setSpeakerIcon(R.drawable.icon_dialog_receiver)
                }
                FeatureConfig.VOICE_STATE.BLUETOOTH   -> {
                    mTRTCCloud.muteAllRemoteAudio(false)
                    mTRTCCloud.setAudioRoute(TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE)
                    mHeadBar?.setSpeakerIcon(R.drawable.icon_dialog_bluetooth)
                    changeToBluetooth()
                }
                FeatureConfig.VOICE_STATE.WIREDHEADSET -> {
                    mTRTCCloud.muteAllRemoteAudio(false)
                    mTRTCCloud.setAudioRoute(TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE)
                    mHeadBar?.setSpeakerIcon(R.drawable.icon_wired_headphone)
                    changeToWiredHeadset()
                }
                else                                  -> {
                }
            }
        }
    }

    /**
     * Debounced by remove-then-post in the join and leave callbacks: three joins within a second
     * give one refresh, 1 s after the last join.
     */
    private var refreshMemberRunnable: Runnable = object : Runnable {
        override fun run() {
            memberListHelper.refresh()
        }
    }

    /**
     * When a SCO link comes up while the chosen route is not Bluetooth, SCO is switched off
     * whatever the reported state, so audio stays on the chosen route.
     */
    override fun onBluetoothScoConnectStatus(state: Int) {
        if (currState != FeatureConfig.VOICE_STATE.BLUETOOTH) {
            val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
            audioManager.isBluetoothScoOn = false
            audioManager.stopBluetoothSco()
        }
    }

    /**
     * A newly connected headset always becomes the route. Remote audio is muted at once and
     * unmuted 2 s later, after the switch.
     */
    override fun onHeadSetConnected(isBluetooth: Boolean) {
        currState = if (isBluetooth) FeatureConfig.VOICE_STATE.BLUETOOTH else FeatureConfig.VOICE_STATE.WIREDHEADSET
        if (isBluetooth) {
            // Remote audio stays muted until the route switch has settled
            mTRTCCloud.muteAllRemoteAudio(true)
            MiteeUIThread.execute(2000, object : Runnable {
                override fun run() {
                    changeToBluetooth()
                    mTRTCCloud.muteAllRemoteAudio(false)
                }
            })
        } else {
            mTRTCCloud.muteAllRemoteAudio(true)
            MiteeUIThread.execute(2000, object : Runnable {
                override fun run() {
                    changeToWiredHeadset()
                    mTRTCCloud.muteAllRemoteAudio(false)
                }
            })
        }
        // The connected flags change immediately, before the delayed switch runs, so other checks
        // see the new device at once.
        if (isBluetooth) {
            FeatureConfig.getInstance().isBluetoothConnected = true
        } else {
            FeatureConfig.getInstance().isWriedHeadsetConnected = true
        }
        mHeadBar?.setSpeakerIcon(if (isBluetooth) R.drawable.icon_dialog_bluetooth else R.drawable.icon_wired_headphone)
        switchVoiceDialogFragment?.headphoneChanged(currState)
    }

    /**
     * Remote audio is unmuted first whatever the chosen state. The route falls back to the other
     * headset type if it is still connected, otherwise to the receiver and earpiece. Example:
     * Bluetooth drops while a wired headset is plugged in gives WIREDHEADSET.
     */
    override fun onHeadSetDisconnected(isBluetooth: Boolean) {
        mTRTCCloud.muteAllRemoteAudio(false)
        if (isBluetooth) {
            if (FeatureConfig.getInstance().isWriedHeadsetConnected) {
                currState = FeatureConfig.VOICE_STATE.WIREDHEADSET
                changeToWiredHeadset()
                mHeadBar?.setSpeakerIcon(R.drawable.icon_wired_headphone)
            } else {
                currState = FeatureConfig.VOICE_STATE.RECEIVER
                changeToReceiver()
                mTRTCCloud.setAudioRoute(TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE)
                mHeadBar?.setSpeakerIcon(R.drawable.icon_dialog_receiver)
            }
        } else {
            if (FeatureConfig.getInstance().isBluetoothConnected) {
                currState = FeatureConfig.VOICE_STATE.BLUETOOTH
                changeToBluetooth()
                mHeadBar?.setSpeakerIcon(R.drawable.icon_dialog_bluetooth)
            } else {
                currState = FeatureConfig.VOICE_STATE.RECEIVER
                changeToReceiver()
                mTRTCCloud.setAudioRoute(TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE)
                mHeadBar?.setSpeakerIcon(R.drawable.icon_dialog_receiver)
            }
        }
        if (isBluetooth) {
            FeatureConfig.getInstance().isBluetoothConnected = false
        } else {
            FeatureConfig.getInstance().isWriedHeadsetConnected = false
        }
        switchVoiceDialogFragment?.headphoneChanged(currState)
    }


    /**
     * The back key returns before the superclass handler, so the default back handling started
     * there does not run; other keys pass through.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d(TAG, "intercept sideslip. ")
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Role check only, without the uid and device checks of isMeetingOwner.
     */
    fun checkOwner(): Boolean {
        val ret = memberListHelper.getRole(V2TIMManager.getInstance().loginUser + Utils.getUniquePsuedoID())
        return ret != null && ret == 1
    }

    /**
     * Stops the mic and destroys the preview, ends this device's share, then, if asked to destroy
     * the room, ends the activity or, for an owner only, the meeting, before leaving the RTC room
     * and finishing.
     */
    fun exit(destroyRoom: Boolean) {
        mTRTCCloud.stopLocalAudio()
        docPreviewPresenter?.destroy()
        Log.d(TAG, "exit room isSelfShareFile=$isSelfShareFile")
        // The stop request runs on an IO thread and receives ExitAction.
        if (isSelfShareFile) stopShare(ExitAction())
        val isOwner = checkOwner()
        Log.d(TAG, "exit, destroyRoom=$destroyRoom, activityId=$activityId, isMeetingOwner=$isOwner")
        // Example: a non-empty activityId always calls exitActivity with the owner flag; without
        // one, a non-owner leaves without ending the meeting.
        if (destroyRoom) {
            if (!TextUtils.isEmpty(activityId)) {
                MeetingManager.exitActivity(activityId!!, isOwner)
            } else if (checkOwner()) {
                roomId?.let {
                    MeetingManager.exitMeeting(it)
                }
            }
        }

        mTRTCCloud.exitRoom()
        finish()
    }

    private fun initMemberList() {
        memberListHelper.refresh()
    }

    fun stopShare(func: Function0<Unit>) {
        MiteeIOThread.execute(StopShareRunnable(this, func))
    }

    /**
     * Requires the presenter to exist, which initPreview ensures once parsing succeeds. Switches
     * the container back to the empty layout and leaves full screen if the preview was in it.
     */
    fun refreshStopShareView() {
        isSelfShareFile = false
        docPreviewPresenter?.stopPlayer()
        docPreviewPresenter!!.getView()?.visibility = View.GONE
        meetingControlView?.setFileInfo("", null)
        emptyPreview.visibility = View.VISIBLE
        emptyPreview.updateUI(true)
        container.setBackgroundColor(resources.getColor(R.color.meeting_bg_v2))
        meetingControlView?.visibility = View.GONE
        Log.d(TAG, "refreshStopShareView, isFullScreen=${docPreviewPresenter?.getMediaControlView()?.isFullScreen}")
        if (docPreviewPresenter?.getMediaControlView()?.isFullScreen == true) {
            exitFullScreen(true)
        }
    }

    /**
     * Does nothing offline; otherwise it shows the spinner and runs retryFunc.
     */
    override fun retryLoad() {
        if (!NetworkUtils.isConnected(this)) {
            Log.e(TAG, "please check your network")
            return
        }
        Log.e(TAG, "retryLoad data = $jsonObject ,func = $retryFunc")
        loadingView?.visibility = View.VISIBLE
        loadingDrawable?.start()
        retryFunc()
    }

    /**
     * The full-screen button's animation is cancelled and the button hidden before the picker
     * opens.
     */
    override fun shareDoc() {
        docPreviewPresenter?.getMediaControlView()?.getFullScreenBtn()?.animate()?.cancel()
        docPreviewPresenter?.getMediaControlView()?.getFullScreenBtn()?.alpha = 1f
        docPreviewPresenter?.getMediaControlView()?.getFullScreenBtn()?.visibility = View.GONE
        selectDocDialog?.show(supportFragmentManager, "shareDoc")
    }

    override fun onStop() {
        Log.d(TAG, "MeetingMainActivity onStop")
        super.onStop()
        bottomWrapperLayout?.onStop()
    }

    /**
     * Most steps reset shared singletons; leaving one out would leak meeting state into the next
     * screen.
     */
    override fun onDestroy() {
        Log.d(TAG, "MeetingMainActivity onDestroy")
        UserGlobal.isUserInMeeting = false
        super.onDestroy()
        ScaleConfig.reset()
        TencentImManagerImpl.newInstance().removeGroupStateListener(groupState)
        mTRTCCloud.muteAllRemoteAudio(true)
        PreviewImgConfig.needOverride = false
        // initView never runs when parseIntent fails, hence the initialisation check.
        if (this::container.isInitialized) container.removeCallbacks(hideControlBar)

        FeatureConfig.getInstance().isBluetoothConnected = false
        mHeadBar?.stop()
        mTRTCCloud.stopLocalAudio()
        FeatureConfig.getInstance().finishSelf = false
        EventBus.getDefault().unregister(this)
        FeatureConfig.getInstance().reset()
        // Pending timers are removed so none fires after the activity is gone.
        MiteeIOThread.removeTask(refreshMemberRunnable)
        MiteeUIThread.removeTask(showErrorTip)
        MiteeUIThread.removeTask(countDownRunnable)
        HeadSetHelper.getInstance().removeListener(this)
        HeadSetHelper.getInstance().unInit()
        MiteeEventManager.getInstance().unRegisterEvent(this)
        setNotificationVisible(false)
        MiteeEventManager.getInstance().unRegisterEvent(networkQualityHelper)
        bottomWrapperLayout?.onDestroy()
    }

    /**
     * Android calls this only for configuration changes the activity declares it handles. The
     * first call after exitFullScreen is skipped, and so is any call when the preview is not full
     * screen and no share button was tapped.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (isExitFullScreen) {
            isExitFullScreen = false
            return
        }

        // With no presenter or control view the comparison with false fails too, so the layout
        // change still runs.
        if (docPreviewPresenter?.getMediaControlView()?.isFullScreen == false && !isPcShareFullClick) {
            return
        }
        isPcShareFullClick = false
        changeScreenOrientation()
    }

    /**
     * Re-lays out for the current orientation: in landscape the root drops its top padding, the
     * container and share area fill the parent and the head bar floats over them; in portrait they
     * sit below the head bar.
     */
    private fun changeScreenOrientation() {
        val resources = getResources()
        val isLandscape = resources.configuration.orientation != Configuration.ORIENTATION_PORTRAIT
        Log.d(TAG, "\u5207\u5c4f isLandscape = $isLandscape")
        var params = container.layoutParams as ConstraintLayout.LayoutParams
        val params2 = mPcShareLayout?.layoutParams as ConstraintLayout.LayoutParams
        val params3 = mScreenShareView?.layoutParams as ConstraintLayout.LayoutParams
        PreviewImgConfig.resetPicConfig(isLandscape)
        // Parent is read again after removeView, then the head bar is added with top-to-top
        // constraints so it overlays the content instead of pushing it down.
        if (isLandscape) {
            rootLayout?.fitsSystemWindows = false
            rootLayout?.requestApplyInsets()
            rootLayout?.setPadding(0, 0, 0, 0)
            params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            mHeadBar?.visibility = View.VISIBLE
            var parent = container.parent as ViewGroup
            parent.removeView(mHeadBar)
            parent = container.parent as ViewGroup
            parent.addView(mHeadBar, ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, UI.getDp(44)).apply {
                this.topToTop = R.id.fake_status_bar
            })

            params2.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            params2.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            params2.width = ConstraintLayout.LayoutParams.MATCH_PARENT
            params2.height = ConstraintLayout.LayoutParams.MATCH_PARENT

            params3.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            params3.bottomToTop = R.id.pc_share_name
            params3.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            params3.width = ConstraintLayout.LayoutParams.MATCH_PARENT
            params3.height = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
        } else {
            rootLayout?.fitsSystemWindows = true
            rootLayout?.requestApplyInsets()
            rootLayout?.setPadding(0, UI.getDp(44), 0, 0)
            params.topToBottom = R.id.head_bar
            params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        }
        fakeStatusBar?.visibility = if (isLandscape) View.GONE else View.VISIBLE

        params.width = ConstraintLayout.LayoutParams.MATCH_PARENT
        params.height = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT

        val params4 = miteeLayout.layoutParams as ConstraintLayout.LayoutParams
        params4.width = ConstraintLayout.LayoutParams.MATCH_PARENT
        params4.height = ConstraintLayout.LayoutParams.MATCH_PARENT
        miteeLayout.layoutParams = params4
        // miteeLayout is shown only while the local mic is muted.
        if (muteLocalAudio) {
            miteeLayout.visibility = View.VISIBLE
        } else {
            miteeLayout.visibility = View.GONE
        }

        mPcShareLayout?.layoutParams = params2
        mScreenShareView?.layoutParams = params3

        container.layoutParams = params
        if (isLandscape) {
            val decorView = window.decorView
            decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            container.setBackgroundColor(Color.BLACK)
            docPreviewPresenter?.getView()?.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DimensUtils.getDeviceWidth(this), Gravity.CENTER)
        } else {
            window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            container.setBackgroundColor(Color.BLACK)
            docPreviewPresenter?.getView()?.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER)
        }
        docPreviewPresenter?.refreshUI(2)
        val oldPage = docPreviewPresenter?.getCurPage()
        // The page is restored only for non-video pages, posted so it runs after the new size is
        // applied.
        if (docPreviewPresenter?.getMediaControlView()?.isVideoPage() == false && oldPage != null) {
            docPreviewPresenter?.getView()?.post(
                ScreenOrientationRunnable(oldPage,this@MeetingMainActivity)
            )
        }

        // Each orientation change re-arms the 3 s auto-hide.
        container.removeCallbacks(hideControlBar)
        container.postDelayed(hideControlBar, 3000)
        mHeadBar?.showBackBtn(true, !isLandscape)
        fakeStatusBar?.visibility = if (isLandscape) View.GONE else View.VISIBLE
        // The meeting control bar shows only when no screen share is on screen.
        if (mPcShareLayout != null && mPcShareLayout!!.visibility == View.GONE) {
            meetingControlView?.visibility = View.VISIBLE
        } else {
            meetingControlView?.visibility = View.GONE
        }
        showFullScreenBtn(false)
        meetingControlView?.hideSpeechBtn(true)
    }

    /**
     * INVISIBLE keeps the button's space in the layout, unlike GONE.
     */
    private fun showFullScreenBtn(show: Boolean) {
        docPreviewPresenter?.getMediaControlView()?.getFullScreenBtn()?.visibility = if (!show) View.INVISIBLE else View.VISIBLE
    }

    override fun onEnterRoom(result: Long) {
        Log.d(TAG, "enter room = $result")
    }

    /**
     * Only the first call is acted on, whatever its reason. A positive reason exits and destroys
     * the room; reason 2 also shows the meeting-ended toast first.
     */
    override fun onExitRoom(reason: Int) {
        if (isDestorying) {
            return
        }
        isDestorying = true
        Log.d(TAG, "exit reason = $reason")
        // finishSelf is set before exit so the shared config records this as a self-finish.
        if (reason > 0) {
            if (reason == 2) {
                ToastUtils.getInstance().showGlobalShort(getString(R.string.meeting_already_end))
            }
            FeatureConfig.getInstance().finishSelf = true
            exit(true)
        }
    }

    /**
     * Refreshes the member list 1 s after the latest join, replacing any pending refresh.
     */
    override fun onRemoteUserEnterRoom(userId: String?) {
        Log.d(TAG, "onRemoteUserEnterRoom, userId=$userId")
        MiteeIOThread.removeTask(refreshMemberRunnable)
        MiteeIOThread.execute(1000, refreshMemberRunnable)
    }

    override fun onRemoteUserLeaveRoom(userId: String?, reason: Int) {
        Log.d(TAG, "onRemoteUserLeaveRoom, userId=$userId, reason=$reason")
        // isOwnerChanged becomes true for reason -999 and false for any other reason.
        this.isOwnerChanged = reason == -999
        MiteeIOThread.removeTask(refreshMemberRunnable)
        MiteeIOThread.execute(1000, refreshMemberRunnable)
    }

    override fun onUserVoiceVolume(volumeMap: MutableMap<String, Int>) {
        bottomWrapperLayout?.onUserVoiceVolume(volumeMap)
    }

    var isPCShareing = false
    /**
     * A sticky subscriber on a background thread: it remembers the sharer while the stream is
     * available and removes the sticky event so a later registration does not replay it.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.BACKGROUND)
    fun onUserSubStreamEvent(ev: UserSubStreamEvent) {
        if (ev.available) {
            userId = ev.userId
        }

        onUserSubStreamAvailable(ev.userId, ev.available)
        // Removed only after forwarding, so the stream handler has already posted its UI work.
        EventBus.getDefault().removeStickyEvent(ev)
    }

    /**
     * Runs after member list loads; only while the share area is visible. The first name found
     * gets the nickname suffix; with no match a generic computer label is shown.
     */
    private fun updatePcShareInfo() {
        if (!TextUtils.isEmpty(userId) && mPcShareLayout?.visibility == View.VISIBLE) {
            val memberNameList = memberListHelper.getMemberNameList(arrayListOf<String>(userId!!))
            val name = if (memberNameList.size > 0) (memberNameList.get(0) as String) else ""
            if (memberNameList.size > 0) {
                mPcShareName?.text = name + getString(R.string.miitee_pc_share_nickname)
            } else {
                mPcShareName?.text = getString(R.string.miitee_pc_share_compute_nickname)
            }
        }
    }

    /**
     * When a screen share starts, this device stops its own share, clears the preview data, shows
     * the sharer's name and renders the sub stream in fit mode. When it ends, the share view is
     * hidden and landscape is left.
     */
    override fun onUserSubStreamAvailable(userId: String?, available: Boolean) {
        Log.d("hui", "onUserSubStreamAvailable---" + available + "helper = " + memberListHelper)
        // Posting runs the body on the main thread; with no screen-share view nothing happens.
        mScreenShareView?.post(object : Runnable {
            override fun run() {
                if (available) {
                    if (isSelfShareFile) {
                        stopShare(UserSubStreamAvailableAction)
                    }
                    docPreviewPresenter?.setFileData(null)
                    docPreviewPresenter?.setPreviewData(null)
                    if (userId != null) {
                        val memberNameList = memberListHelper.getMemberNameList(arrayListOf<String>(userId))
                        val name = if (memberNameList.size > 0) (memberNameList.get(0) as String) else ""
                        if (memberNameList.size > 0) {
                            mPcShareName?.text = name + getString(R.string.miitee_pc_share_nickname)
                        } else {
                            mPcShareName?.text = getString(R.string.miitee_pc_share_compute_nickname)
                        }
                    } else {
                        mPcShareName?.text = getString(R.string.miitee_pc_share_compute_nickname)
                    }
                    mPcShareLayout?.visibility = View.VISIBLE
                    mTRTCCloud.setRemoteViewFillMode(userId, TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FIT)
                    val params = TRTCCloudDef.TRTCRenderParams()
                    params.fillMode = TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FIT
                    mTRTCCloud.setRemoteRenderParams(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB, params)
                    mScreenShareView?.let {
                        it.visibility = View.VISIBLE
                        mTRTCCloud.startRemoteView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB, it)
                    }
                } else {
                    // The control bar is hidden only when the presenter holds no file, so a file
                    // being viewed keeps it.
                    if (docPreviewPresenter != null && !docPreviewPresenter!!.hasFileDate()) {
                        meetingControlView?.visibility = View.GONE
                    }
                    mPcShareLayout?.visibility = View.GONE
                    mScreenShareView?.visibility = View.GONE
                    mTRTCCloud.stopRemoteView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB)
                    val resources = getResources()
                    if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        this@MeetingMainActivity.exitFullScreen(false)
                    }
                }
            }
        })
    }

    override fun onUserAudioAvailable(userId: String?, available: Boolean) {}
    override fun onFirstVideoFrame(userId: String?, streamType: Int, width: Int, height: Int) {
        Log.d(TAG, "----onFirstVideoFrame----")
    }

    /**
     * A dismissal for this room goes through onExitRoom with reason 2, so the ended toast shows
     * and the once-only guard applies.
     */
    override fun onRoomDismiss(roomId: String?, rtcRoomId: String?) {
        Log.d(TAG, "onRoomDismiss, roomId=$roomId, currentRoomId=${this.roomId}")
        if (roomId == this.roomId) {
            Log.d(TAG, "the same room, call exit")
            onExitRoom(2)
        }
    }

    /**
     * Only replaces the stored intent; parseIntent does not run again, so the meeting shown stays
     * the same.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
    }

    override fun onError(errCode: Int, errMsg: String?, extraInfo: Bundle?) {}

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOwnerChangedEvent(ev: OwnerChangedEvent) {
    }

    /**
     * Exits and destroys the room when the IM group matching groupId is dismissed; activityGroupId
     * is not checked here.
     */
    private val groupState: SimpleIMGroupStateImpl = object : SimpleIMGroupStateImpl() {
        override fun onGroupDismissed(groupID: String?, opUser: V2TIMGroupMemberInfo?) {
            Log.d(TAG, "onGroupDismissed id = $groupID ,curr groupId = $groupId")
            if (TextUtils.equals(groupID, groupId)) {
                Log.d(TAG, "call exit onGroupDismissed")
                exit(true)
            }
        }
    }

    /**
     * Both overrides are empty and do not call the superclass, so no instance state is saved.
     */
    override fun onSaveInstanceState(outState: Bundle) {}
    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {}
}
