/*
 * Runs the tablet home screen: it finds out whether this account has a bound main screen and shows
 * one of three states, then starts, joins or invites meetings from the layout's buttons.
 * refreshStatus is the central path: it queries the server for bound screens and the screen's
 * current activity on the IO dispatcher, then hands a status code to changeToStatus, which updates
 * the layout and dialogs on the main thread. EventBus events for bind, unbind, status change,
 * nickname change and IM messages feed that same path, as do account changes, network reconnects
 * and onResume. The fields joinHelper, createHelper and inviteDialog are shared across flows, and
 * each meeting flow resets the others before it starts.
 */
package com.selsarix.miitee.pad

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

import androidx.lifecycle.lifecycleScope

import com.selsarix.miitee.R
import com.selsarix.miitee.dialog.InviteScreenDialog
import com.selsarix.miitee.homepage.MainActivity
import com.selsarix.miitee.pad.event.PadBindScreenInputEvent
import com.selsarix.miitee.pad.event.PadBindScreenStatusChangeEvent
import com.selsarix.miitee.pad.event.PadModifyNickNameEvent
import com.selsarix.miitee.pad.event.PadUnBindScreenInputEvent
import com.selsarix.miitee.pad.scene.PadBaseFragment
import com.selsarix.miitee.util.StatusBarHelper
import com.selsarix.miitee.util.ToastHelper
import com.selsarix.miitee.util.logger.AppInfoHelper
import com.selsarix.mitee.component.AttachedCheck
import com.selsarix.mitee.create.CreateMeetingCallback
import com.selsarix.mitee.create.CreateMeetingHelper
import com.selsarix.mitee.http.ApiFactory
import com.selsarix.mitee.http.HttpConfig2
import com.selsarix.mitee.http.data.device.BindScreenHttpData
import com.selsarix.mitee.http.method.device.DeviceApi
import com.selsarix.mitee.http.utils.HttpConfig
import com.selsarix.mitee.http.utils.ThreadUtils2
import com.selsarix.mitee.imlib.IMiteeMsg
import com.selsarix.mitee.imlib.core.ImManager
import com.selsarix.mitee.join.JoinMeetingHelper
import com.selsarix.mitee.screen.bind.BindScreenManager
import com.selsarix.mitee.tv.backdoor.TVBackdoorActivity
import com.selsarix.mitee.tv.dialog.PadSettingsDialog
import com.selsarix.mitee.tv.event.RequestImInitEvent
import com.selsarix.mitee.tv.network.ConnectionListener
import com.selsarix.mitee.tv.network.ConnectionObservable
import com.selsarix.mitee.tv.utils.DeviceIdentity
import com.selsarix.mitee.tv.utils.UI
import com.selsarix.mitee.user.UserManager
import com.selsarix.mitee.user.event.AccountChangeEvent
import com.selsarix.mitee.user.utils.PrefsUtils
import com.selsarix.mitee.app.VersionUtils
import com.selsarix.mitee.ContextUtils
import com.gyf.immersionbar.ImmersionBar

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PadMainActivity : MainActivity() {

    companion object Launcher {

        /**
         * Starts this activity from any Context. FLAG_ACTIVITY_NEW_TASK is added only when the
         * caller is not an Activity, because a non-Activity context has no task to start the
         * activity into.
         */
        fun launch(context: Context) {
            val intent = Intent()
            intent.setClass(context, PadMainActivity::class.java)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    private var padLayout: MiteePadLayout? = null

    private var joinHelper: JoinMeetingHelper? = null
    private var createHelper: CreateMeetingHelper? = null

    private var settingsDialog: PadSettingsDialog? = null
    private var inviteDialog: InviteScreenDialog? = null

    /**
     * Full-screen loading dialog. It is created lazily by showBigLoading and dismissed by
     * hideBigLoading, changeToStatus, onPause and the create-meeting callback.
     */
    private var loadingDialog: AttachedCheck? = null

    /**
     * Number of touches on the version label so far. The backdoor listener increments it and
     * clickResetTask sets it back to 0.
     */
    private var clickCount: Int = 0

    private val versionLabel: TextView? by UI.bindView(this, R.id.versionLabel)

    private val bindScreenStatusKey = "pad_bind_screen_status"

    /**
     * Clears the touch count once a second passes with no new touch. The listener removes this
     * task and posts it again on every touch, so only a pause of a full 1000 ms resets the count.
     * For example, ten touches each under a second apart reach 10, but a one-second gap after the
     * fifth starts over at 0.
     */
    private val clickResetTask = object : Runnable {
        override public fun run() {
            clickCount = 0
            ThreadUtils2.removeCallbacks(this)
        }
    }

    // 连续点击版本信息10次进入后门页面
    @SuppressLint("ClickableViewAccessibility")
    private val backdoorTouchListener = View.OnTouchListener { view, event ->
        Log.d("Mitee", "backdoor view onTouch, action=${event.action}")
        // Only ACTION_DOWN counts, so a press-and-release adds one touch, not two. The listener
        // returns false so the touch is not consumed and the view still handles it normally.
        if ( event.action == MotionEvent.ACTION_DOWN) {
            Log.d("Mitee", "backdoor view onTouchUp : clickCount=${clickCount}")
            clickCount++
            if (clickCount >= 10) {
                TVBackdoorActivity.start(this)
            }
            ThreadUtils2.removeCallbacks(clickResetTask)
            ThreadUtils2.postDelayed(1000L, clickResetTask)
        }
        false
    }

    /**
     * Re-checks the bind status each time the network connection comes back. A disconnect changes
     * nothing here.
     */
    private val connectionListener = object : ConnectionListener {

        override fun onConnected(mainScreen: Boolean) {
            Log.d(TAG, "onConnected...")
            refreshStatus()
        }

        override fun onDisconnected() {

        }
    }

    /**
     * Works out the status code: 1 when not logged in, when the bind list is empty or failed, or
     * when no entry has is_main_screen; 2 when the main screen is online; 3 when it is offline.
     * The network calls run inside withContext(IO). changeToStatus and hideBigLoading each launch
     * their own main-thread coroutine, so they can be called from inside this block.
     */
    private fun refreshStatus() {
        Log.d(TAG, "call refreshStatus")
        lifecycleScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                // 是否登录中，未登录则默认当前为解绑
                if (TextUtils.isEmpty(UserManager.getUserInfo()?.access_token)) {
                    Log.d(TAG, "not login yet, set to unbind status.")
                    hideBigLoading()
                    changeToStatus(1)
                } else {
                    val api: DeviceApi? = ApiFactory.create(HttpConfig2.DEVICE_API)
                    val resp = api?.queryBindScreenList(UserManager.getUserInfo()?.access_token)
                    Log.d(TAG, "queryBindScreenList, resp=$resp")
                    if (resp?.isSuccess == true) {
                        val data = resp.data
                        if (data == null || data.isEmpty()) {
                            changeToStatus(1)
                        } else {
                            var mainScreen: BindScreenHttpData? = null
                            mainScreen = data.find {
                                it.is_main_screen
                            }
                            Log.d(TAG, "mainScreen = $mainScreen")
                            // Caches the found main screen, or null when none is marked main. The
                            // nickname handler and startCreateMeeting rely on this cache.
                            BindScreenManager.setMainScreen(mainScreen)
                            if (mainScreen == null) {
                                hideBigLoading()
                                changeToStatus(1)
                            } else {
                                padLayout?.setBindScreenName(mainScreen.extra?.nickname)
                                if (mainScreen.extra?.online == true) {
                                    changeToStatus(2)
                                    // 主动点击退出会议时，10秒后再重置该标记
                                    Log.d(TAG, "check isExitMeetingClick=${PadMeetingActivity.isExitMeetingClick()}")
                                    // After the user has just left a meeting on purpose, auto-join
                                    // is skipped and the flag is cleared 10 seconds later. This
                                    // stops the pad from joining the same room again straight away
                                    // while the screen is still in it.
                                    if (PadMeetingActivity.isExitMeetingClick()) {
                                        lifecycleScope.launch(Dispatchers.IO) {
                                            delay(10000L)
                                            PadMeetingActivity.setExitMeetingClick(false)
                                        }
                                    } else {
                                        // 查询bind的tv端是否在会议中，在则主动入会
                                        val api: DeviceApi? = ApiFactory.create(HttpConfig2.DEVICE_API)
                                        val res2 = api?.queryScreenActivity(UserManager.getUserInfo()?.access_token)
                                        Log.d(TAG, "queryScreenActivity resp=$res2")
                                        if (res2?.isSuccess == true) {
                                            val activityData = res2.data
                                            // Joins only the first activity entry's room. Any
                                            // other entries are ignored.
                                            if (!activityData.isNullOrEmpty()) {
                                                joinMeeting(activityData[0].room_id)
                                            }
                                        }
                                    }
                                } else {
                                    changeToStatus(3)
                                }
                            }
                        }
                    } else {
                        changeToStatus(1)
                    }
                }
            }
        }
    }

    /**
     * Creates the dialog on first use and reuses it afterwards. Both show and hide go through
     * lifecycleScope on Main, so callers on any thread can use them.
     */
    private fun showBigLoading() {
        lifecycleScope.launch(Dispatchers.Main) {
            if (loadingDialog == null) {
                loadingDialog = AttachedCheck(this@PadMainActivity)
            }
            loadingDialog?.show()
        }
    }

    private fun hideBigLoading() {
        lifecycleScope.launch(Dispatchers.Main) {
            loadingDialog?.dismiss()
        }
    }

    /**
     * Resets the join, create and main helpers before opening the invite dialog, so no earlier
     * meeting flow keeps running while a screen is being connected.
     */
    fun onAddScreen() {
        Log.d(TAG, "onAddScreen")
        if (inviteDialog == null) {
            inviteDialog = InviteScreenDialog()
        }
        joinHelper?.reset()
        createHelper?.reset()
        getMainMiteeHelper()?.clearHelpers()

        inviteDialog?.show(supportFragmentManager, "connectMiiteeScreen")
    }

    /**
     * Handles login, logout and account switches. It refreshes the bind status for the new account
     * and pushes the app version into the IM user info, and runs onLogin only when logged in.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAccountChangeEvent(event: AccountChangeEvent) {
        Log.d(TAG, "onAccountChangeEvent: $event")
        refreshStatus()
        syncImUserInfo()
        if (isLogin()) {
            onLogin()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        initTag("MiteePad")
        super.onCreate(savedInstanceState)
        StatusBarHelper.setTranslucent(this)
        StatusBarHelper.setLightMode(this)
        PadBindManager.init()
        // EventBus throws if the same subscriber registers twice, so the registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        syncImUserInfo()
        ConnectionObservable.addListener(connectionListener)
        // The loading dialog stays up until the first status result hides it through
        // changeToStatus or hideBigLoading.
        showBigLoading()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        // Clears the create callback first, so a meeting that finishes later cannot call
        // showBigLoading or dismiss the dialog on this destroyed activity.
        createHelper?.setCallback(null)
        createHelper?.reset()
        joinHelper?.reset()
        inviteDialog?.stopHelper()
        ConnectionObservable.removeListener(connectionListener)
    }

    /**
     * Runs on a background thread. Of the MeetingScreen sub-keys, only OnOffline has an effect. An
     * online message triggers a full refreshStatus, which may auto-join the screen's meeting. An
     * offline message sets status 3 directly, without a server call.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onIMiteeMsg(msg: IMiteeMsg) {
        Log.d(TAG, "PadMainActivity receive onIMiteeMsg : $msg")
        if ("MeetingScreen" == msg.key) {
            when (msg.subKey ?: "") {
                "Bind" -> { // nothing to do
                }
                "UnBind" -> { // nothing to do
                }
                "OnOffline" -> {
                    // 大屏在线状态变更
                    val msgWrapper = MeetingScreenMsg(msg)
                    if (msgWrapper.isValid()) {
                        lifecycleScope.launch(Dispatchers.Main) {
                            if (msgWrapper.isOnline()) {
                                refreshStatus()
                            } else {
                                changeToStatus(3)
                            }
                        }
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onPadBindScreenInputEvent(event: PadBindScreenInputEvent) {
        Log.d(TAG,"onPadBindScreenInputEvent: $event")
        // Rejects the bind while there is no access token, because the bind call needs it.
        if (TextUtils.isEmpty(UserManager.getUserInfo()?.access_token)) {
            ToastHelper.getInstance().showToast("正在登录中，请稍后再绑定设备")
            return
        }
        lifecycleScope.launch(Dispatchers.Main) {
            settingsDialog?.dismissAllowingStateLoss()
            showBigLoading()
        }
        lifecycleScope.launch(Dispatchers.IO) {
            val api: DeviceApi = ApiFactory.create(HttpConfig2.DEVICE_API)
            val resp = api.bindScreen(UserManager.getUserInfo()?.access_token, event.miitee_id)
            Log.d(TAG,"bindScreen resp=$resp, isSuccess=${resp?.isSuccess}")
            val result = resp?.isSuccess == true
            // On success the local flag is saved and the status is not set here. refreshStatus
            // reloads the bind list so the layout shows the new screen's nickname and online
            // state. On failure the server's code and message are shown and the loader is hidden.
            if (result) {
                // 本地保存一下绑定状态
                saveBindState(result)
                if (result) {
                    refreshStatus()
                } else {
                    changeToStatus(1)
                }
            } else {
                ToastHelper.getInstance().showToast("绑定设备失败[${resp?.code}]:${resp?.msg}")
                hideBigLoading()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onPadBindScreenStatusChangeEvent(event: PadBindScreenStatusChangeEvent) {
        Log.d(TAG,"onPadBindScreenStatusChangeEvent: $event")
        // Applies a status decided elsewhere without asking the server. Statuses 2 and 3 store
        // true in the bind flag, and any other value stores false.
        changeToStatus(event.status)
        // 2: 在线，3: 离线，均为已绑定
        saveBindState(event.status == 2 || event.status == 3)
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onPadModifyNicknameEvent(event: PadModifyNickNameEvent) {
        Log.d(TAG,"onPadModifyNicknameEvent: $event")
        // Writes the new nickname into the cached main-screen record in the background, so later
        // reads of BindScreenManager see it. The current fragment is updated with the same value
        // straight away.
        lifecycleScope.launch(Dispatchers.IO) {
            val data = BindScreenManager.getMainScreen()
            data?.extra?.nickname = event.nickname
            BindScreenManager.setMainScreen(data)
        }
        padLayout?.currentFragment?.refreshData(event.nickname)
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onPadUnBindScreenInputEvent(event: PadUnBindScreenInputEvent) {
        Log.d(TAG, "onPadUnBindScreenInputEvent: $event")
        if (TextUtils.isEmpty(UserManager.getUserInfo()?.access_token)) {
            ToastHelper.getInstance().showToast("正在登录中，请稍后再解除绑定设备")
            return
        }
        lifecycleScope.launch(Dispatchers.Main) {
            settingsDialog?.dismissAllowingStateLoss()
            showBigLoading()
        }
        // On success the cached main screen is cleared and the bind flag is set to false. The
        // layout goes to status 1, because result is always true inside this branch.
        lifecycleScope.launch(Dispatchers.IO) {
            val api: DeviceApi = ApiFactory.create(HttpConfig2.DEVICE_API)
            val resp = api.unBindScreen(UserManager.getUserInfo()?.access_token)
            Log.d(TAG,"unBindScreen resp=$resp, isSuccess=${resp?.isSuccess}")
            val result = resp?.isSuccess == true
            if (result) {
                // 解绑后清空数据
                BindScreenManager.setMainScreen(null)
                // 本地保存一下绑定状态
                saveBindState(!result)
                changeToStatus(if (result) {
                    1
                } else {
                    2
                })
            } else {
                ToastHelper.getInstance().showToast("解除绑定失败[${resp?.code}]:${resp?.msg}")
                hideBigLoading()
            }
        }
    }

    /**
     * Hides the loader when the activity leaves the foreground. The refreshStatus in onResume
     * decides the state again on return.
     */
    override fun onPause() {
        super.onPause()
        loadingDialog?.dismiss()
    }

    /**
     * Sets light status-bar text, then re-reads the bind status each time the screen becomes
     * visible. When the IM SDK still needs init, a RequestImInitEvent is posted for whichever
     * subscriber handles IM setup.
     */
    override fun onResume() {
        super.onResume()
        ImmersionBar.with(this).apply {
            statusBarDarkFont(false, 0F)
            statusBarDarkFont(false)
            init()
        }
        refreshStatus()
        val check = !ImManager.getInstance().needInit()
        Log.d(TAG, "PadMainActivity onResume check im init : $check")
        if (!check) {
            Log.d(TAG, "cause im sdk not init, send RequestImInitEvent")
            EventBus.getDefault().post(RequestImInitEvent())
        }
    }

    /**
     * Content loading is left entirely to the inherited loadData.
     */
    override fun loadContent() {
        loadData()
    }

    override fun initViews() {
        setContentView(R.layout.activity_pad_main)
        padLayout = findViewById<MiteePadLayout>(R.id.padlayout)
        versionLabel?.setOnTouchListener(backdoorTouchListener)
        // Red version text marks a build whose HTTP config is not release.
        if (!HttpConfig.getInstance().isRelease()) {
            versionLabel?.setTextColor(Color.RED)
        }
        Log.d(TAG, "updateVersion")
        var did = DeviceIdentity.getDeviceId()
        // Device ids longer than 12 characters are replaced by the absolute value of their hash
        // code, so the label stays short. For example, a 32-character id becomes a decimal string
        // of at most 10 digits.
        if (did.length > 12) {
            did = Math.abs(did.hashCode()).toString()
        }
        versionLabel?.text = "DID:${did}" + "  VER:${VersionUtils.getVersionName()}  IP:${ContextUtils.getIpAddress(this)}"

        // Routes each layout button to its action using the key the layout passes in. Only the
        // settings dialog uses the status argument, to choose what it offers.
        padLayout?.callback = { btnKey, status ->
            Log.d(TAG, "click btn: $btnKey, status=${PadBindManager.statusToString(status)}")
            if (btnKey == PadBaseFragment.connectMiiteeType) { // 创建会议
                startCreateMeeting(false)
            } else if (btnKey == PadBaseFragment.bindScreenType) { // 设置
                if (settingsDialog == null) {
                    settingsDialog = PadSettingsDialog()
                }
                settingsDialog?.setStatusArgument(status)
                settingsDialog?.show(supportFragmentManager, "PadSettingsDialog")
            } else if (btnKey == PadBaseFragment.connectScreenType) { // 连接大屏
                onAddScreen()
            } else if (btnKey == PadBaseFragment.whiteBoardType) { // 创建白板会议
                startCreateMeeting(true)
            }
        }
    }

    /**
     * Every status change also hides the loader and closes the settings dialog, so neither stays
     * open over a layout that has just switched.
     */
    private fun changeToStatus(status: Int) {
        Log.d(TAG, "changeToStatus: ${PadBindManager.statusToString(status)}")
        lifecycleScope.launch(Dispatchers.Main) {
            hideBigLoading()
            settingsDialog?.dismissAllowingStateLoss()
            padLayout?.switchToStatus(status)
        }
    }

    /**
     * Resets the create helper, main helpers and invite helper before joining, so only one meeting
     * flow is active. The helper is created lazily and then reused.
     */
    private fun joinMeeting(roomId: String) {
        Log.d(TAG, "call joinMeeting, roomId=${roomId}")
        if (joinHelper == null) {
            joinHelper = JoinMeetingHelper(this)
        }
        joinHelper?.reset()
        createHelper?.reset()
        getMainMiteeHelper()?.clearHelpers()
        inviteDialog?.stopHelper()
        joinHelper?.joinMeeting("", roomId, null, null, false, null, null, false)
    }

    /**
     * Stores the bind flag in preferences under bindScreenStatusKey.
     */
    private fun saveBindState(state: Boolean) {
        PrefsUtils.putBoolean(this, bindScreenStatusKey, state)
    }

    /**
     * Copies this app's version code and name into the IM user info and sends the update. When the
     * IM layer has no user info yet, the also block does not run and null is passed on.
     */
    private fun syncImUserInfo() {
        val info = ImManager.getInstance().getUserInfo()?.also {
            it.appVersion = AppInfoHelper.getPackageInfo().versionCode
            it.versionName = AppInfoHelper.getPackageInfo().versionName
        }
        ImManager.getInstance().updateUserInfo(info, null)
    }

    /**
     * 创建会议，若绑定的大屏已在会议中则直接加入
     * @param createWhiteBoard 是否创建白板
     */
    private fun startCreateMeeting(createWhiteBoard: Boolean) {
        // The server is asked first, so tapping create or whiteboard joins the bound screen's room
        // instead when the screen is already in a meeting.
        Log.d(TAG, "pad click startCreateMeeting, createWhiteBoard=${createWhiteBoard}")
        lifecycleScope.launch(Dispatchers.IO) {
            val api: DeviceApi? = ApiFactory.create(HttpConfig2.DEVICE_API)
            val resp = api?.queryScreenActivity(UserManager.getUserInfo()?.access_token)
            Log.d(TAG, "startCreateMeeting, now queryScreenActivity resp=$resp")

            val data = when {
                resp?.isSuccess == true -> resp.data
                else -> null
            }
            when {
                !data.isNullOrEmpty() -> {
                    joinMeeting(data[0].room_id)
                }
                else -> {
                    Log.d(TAG, "startCreateMeeting, cause tv not in meeting, pad create meeting now.")
                    // This branch runs on the IO dispatcher. The helper is built lazily, and the
                    // other flows are reset before the callback is attached.
                    if (createHelper == null) {
                        createHelper = CreateMeetingHelper(this@PadMainActivity)
                    }
                    createHelper?.reset()
                    joinHelper?.reset()
                    inviteDialog?.stopHelper()
                    getMainMiteeHelper()?.clearHelpers()
                    // Start shows the loader and end always hides it, posting to Main because the
                    // helper may call back from any thread. A failed meeting also shows the
                    // connect-failure message.
                    createHelper?.setCallback(object : CreateMeetingCallback {
                        override fun onCreateMeetingStart() {
                            Log.d(TAG, "onCreateMeetingStart")
                            showBigLoading()
                        }

                        override fun onCreateMeetingEnd(success: Boolean) {
                            Log.d(TAG, "onCreateMeetingEnd, success=$success")
                            lifecycleScope.launch(Dispatchers.Main) {
                                loadingDialog?.dismiss()
                                if (!success) {
                                    ToastHelper.getInstance().showMessage(
                                        this@PadMainActivity.resources.getString(
                                            com.tencent.trtc.screenshare.R.string.connect_screen_fail
                                        )
                                    )
                                }
                            }
                        }
                    })
                    // The boolean chooses between a whiteboard meeting and a normal one. Every
                    // other optional argument is left empty.
                    createHelper?.createMeeting(this@PadMainActivity, null, null, null, null, createWhiteBoard, false)
                }
            }
        }
    }
}
