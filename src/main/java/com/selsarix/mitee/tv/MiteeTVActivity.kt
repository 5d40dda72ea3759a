/*
 * onCreate either hands off to the privacy page, or registers for bus events, builds the layout
 * through the open hooks onInitData, initLayout and initView, starts the network and audio
 * listeners, and loads the first data. Network and audio callbacks are moved to the main thread
 * through lifecycleScope before they touch the layout. Bus messages drive the rest: welcome
 * messages start welcome mode or refresh bindings, join and whiteboard requests open meetings from
 * a background thread, and account and MQTT changes update the layout. xIsResumed, set in onResume
 * and cleared in onPause, lets welcome mode start only on a screen in the foreground.
 */
package com.selsarix.mitee.tv

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import androidx.lifecycle.lifecycleScope
import com.selsarix.miitee.dialog.InviteScreenDialog
import com.selsarix.mitee.ContextUtils
import com.selsarix.mitee.PrivacyHelper
import com.selsarix.mitee.component.BaseTVActivity
import com.selsarix.mitee.http.ApiFactory
import com.selsarix.mitee.http.HttpConfig2
import com.selsarix.mitee.imlib.IMiteeMsg
import com.selsarix.mitee.tv.audio.AudioDeviceMonitor
import com.selsarix.mitee.tv.data.TVRelationsData
import com.selsarix.mitee.tv.event.MqttConnectStateChangeEvent
import com.selsarix.mitee.tv.event.ScreenStartWhiteBoardEvent
import com.selsarix.mitee.tv.guard.MiteeTVGuardBinder
import com.selsarix.mitee.tv.main.MiteeTVLayout
import com.selsarix.mitee.tv.network.ConnectionListener2
import com.selsarix.mitee.tv.network.ConnectionObservable
import com.selsarix.mitee.tv.privacy.TVPrivacyActivity
import com.selsarix.mitee.tv.utils.DeviceTypeChecker
import com.selsarix.mitee.tv.utils.isNetworkConnected
import com.selsarix.mitee.tv.view.TvTouchDialog
import com.selsarix.mitee.user.ImUserInfo
import com.selsarix.mitee.user.UserManager
import com.selsarix.mitee.user.event.AccountChangeEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The large screen's home and launcher: the Miitee ID and the mini-program QR a phone joins by,
 * the network, microphone and rights state, the pads bound to it, and the touch menu on touch
 * screens. It takes the screen into a meeting or a whiteboard when asked, and into welcome mode
 * when the server says so. Subclasses build their own layout through the template methods.
 */
open class MiteeTVActivity : BaseTVActivity() {

    companion object {
        private const val WELCOME_ACTION = "miitee.intent.action.welcome"

        /**
         * Adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, such as a service or
         * the application, because Android requires it to start an activity from outside an
         * activity task.
         */
        fun start(context: Context) {
            val intent = Intent(context, MiteeTVActivity::class.java)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    val LOG_TAG = "MiteeTV"

    /**
     * Null until initLayout sets it; every use goes through ?., so the screen keeps running
     * without a layout.
     */
    var layout: MiteeTVLayout? = null

    val miteeLayout: MiteeTVLayout?
        get() = layout

    /**
     * True only between onResume and onPause; only this class writes it.
     */
    var xIsResumed = false
        private set

    /**
     * Both network events rebuild the network display from the current state, on the main thread.
     */
    private val connectionListener = object : ConnectionListener2() {
        override fun onConnected(ethernet: Boolean) {
            lifecycleScope.launch(Dispatchers.Main) { refreshNetwork() }
        }

        override fun onDisconnected() {
            lifecycleScope.launch(Dispatchers.Main) { refreshNetwork() }
        }
    }

    /**
     * Only input-device changes reach the activity; changes to output devices are ignored.
     */
    private val audioListener = object : AudioDeviceMonitor.AudioDeviceListener {
        override fun onInputAudioAvailable(name: String?) {
            lifecycleScope.launch(Dispatchers.Main) { this@MiteeTVActivity.onInputAudioAvailable() }
        }

        override fun onInputAudioUnavailable() {
            lifecycleScope.launch(Dispatchers.Main) { this@MiteeTVActivity.onInputAudioUnavailable() }
        }

        override fun onOutputAudioAvailable(name: String?) {
        }

        override fun onOutputAudioUnavailable() {
        }
    }

    /**
     * A subclass returns false to make onBackPressed ignore the back key.
     */
    open fun isBackPressEnabled(): Boolean = true

    open fun onInitData() {
    }

    /**
     * Builds the layout with this activity's inflater and lifecycle scope and opens it on the QR
     * page; onCreate sets its root view as the content right after.
     */
    open fun initLayout() {
        layout = MiteeTVLayout(this, layoutInflater, lifecycleScope)
        layout?.showQrPage()
    }

    /**
     * The touch menu, on screens that take touch, and the pad button, on tablets.
     */
    open fun initView() {
        // Pad mode is shown only on a special device that is not a pure WVR one, as
        // DeviceTypeChecker decides.
        layout?.setPadModeVisible(DeviceTypeChecker.isSpecialDevice() && !DeviceTypeChecker.isPureWvr())
    }

    /**
     * The menu key, or a touch on a touch screen, opens the touch menu, as in the meeting.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Other keys go to the default handling; the menu key is consumed and never reaches it.
        if (keyCode != KeyEvent.KEYCODE_MENU) return super.onKeyDown(keyCode, event)
        showTouchMenu()
        return true
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Only the lift of a touch opens the menu, so a tap opens it once; the event is still
        // passed on.
        if (event.action == MotionEvent.ACTION_UP) showTouchMenu()
        return super.onTouchEvent(event)
    }

    private fun showTouchMenu() {
        // The fragment tag keeps a second tap from stacking another menu while one is showing.
        if (supportFragmentManager.findFragmentByTag("TvTouchDialog") == null) {
            val touchDialog = TvTouchDialog()
            // Its connect item opens the invite sheet, here without a room.
            touchDialog.dismissListener = { InviteScreenDialog().show(supportFragmentManager, "inviteScreenDialog") }
            touchDialog.show(supportFragmentManager, "TvTouchDialog")
        }
    }

    /**
     * What the home shows at once: the ID, the network, the pads bound to it; then whether the
     * screen was in a meeting when the app stopped.
     */
    open fun onLoadData() {
        layout?.onAccountChanged()
        layout?.onMiteeIdUpdate(UserManager.getImUserInfo()?.miitee_id)
        refreshNetwork()
        onBindChanged()
        // IM init is requested only when the stored user info carries an access token.
        if (UserManager.getUserInfo()?.access_token != null) MiteeTVApp.requestInitIm(null)
        // Runs on an IO thread so the meeting check does not hold up onCreate.
        lifecycleScope.launch(Dispatchers.IO) { delayCheckMeeting() }
    }

    /**
     * The welcome mode's messages start it here; WelcomeTvActviity takes them over once shown.
     */
    open fun onReceiveMiteeMsg(msg: IMiteeMsg) {
        // Only these four sub-keys do anything. Welcome messages are dropped while the screen is
        // not in the foreground, while bind changes are refreshed in any state.
        when (msg.subKey) {
            "OnStartWelcomeSetting", "OnWelcomeSetting" -> if (xIsResumed) startWelcome(msg)
            "Bind", "UnBind" -> onBindChanged()
        }
    }

    private fun startWelcome(msg: IMiteeMsg) {
        val bundle = Bundle()
        // OnWelcomeSetting parses its JSON content and passes the picture, web URL and setting id
        // with status 3; OnStartWelcomeSetting passes status 2 alone. If parsing yields null, the
        // three strings are put as null.
        if (msg.subKey == "OnWelcomeSetting") {
            val content = com.alibaba.fastjson.JSON.parseObject(msg.content)
            bundle.putInt("status", 3)
            bundle.putString("welcomePic", content?.getString("welcome_pic"))
            bundle.putString("welcomeWebUrl", content?.getString("welcome_web_url"))
            bundle.putString("changeUid", content?.getString("setting_id"))
        } else {
            bundle.putInt("status", 2)
        }
        // The welcome activity is named by a class-name string within this app's package, and the
        // bundle travels under the extra key "bundle".
        val intent = Intent(WELCOME_ACTION)
        intent.component = ComponentName(this, "com.selsarix.mitee.tv.WelcomeTvActviity")
        intent.putExtra("bundle", bundle)
        startActivity(intent)
    }

    /**
     * The pads bound to this screen.
     */
    fun onBindChanged() {
        // The bind list is fetched on IO and handed to loadTvBindData on the main thread; if
        // ApiFactory.create returns null, loadTvBindData receives null.
        lifecycleScope.launch(Dispatchers.IO) {
            val resp = ApiFactory.create(HttpConfig2.DEVICE_API)
                ?.queryBindScreenList(UserManager.getUserInfo()?.access_token)
            withContext(Dispatchers.Main) { loadTvBindData(resp) }
        }
    }

    /**
     * The screen's details go into its reported shadow, where the phones related to it read them.
     */
    fun notifyRelations(relations: String) {
        // Sends the single property relations; nothing is sent while the MQTT service is not
        // bound.
        MqttStatus.updateProperties(mapOf("relations" to relations))
    }

    /**
     * Once connected, the screen's IM profile and its relations carry its current details.
     */
    fun onTvConnected() {
        // Does nothing until IM user info exists.
        val imUserInfo = UserManager.getImUserInfo() ?: return
        // The identity fields come from the stored IM user, while the device id, platform, model
        // and versions come from this device and this install.
        val upImInfo = ImUserInfo().apply {
            uid = imUserInfo.uid
            imUid = imUserInfo.imUid
            nickname = imUserInfo.nickname
            avatar = imUserInfo.avatar
            did = MiteeTVApp.httpDid
            platform = com.selsarix.mitee.AppConfigHolder.platform
            deviceName = Build.MODEL
            versionName = MiteeTVApp.appVersionName
            appVersion = MiteeTVApp.appVersionCode
        }
        // Repeats the profile fields without uid and imUid, and adds the MAC address.
        val relations = TVRelationsData().apply {
            nickname = upImInfo.nickname
            avatar = upImInfo.avatar
            did = upImInfo.did
            platform = upImInfo.platform
            deviceName = upImInfo.deviceName
            versionName = upImInfo.versionName
            appVersion = upImInfo.appVersion
            mac = com.selsarix.mitee.tv.utils.getMacAddress()
        }
        sendRelations(upImInfo, relations)
    }

    private fun refreshNetwork() {
        // The state is read once, and the same values feed both the info text and the icon.
        val connected = isNetworkConnected()
        val ethernet = ContextUtils.isEthernet(applicationContext)
        // A missing Wi-Fi name is shown as an empty string.
        loadNetInfo(ContextUtils.getWifiName(applicationContext) ?: "", connected, ethernet)
        layout?.setNetIconRes(connected, ethernet, connected)
        // onNetConntected runs on every refresh that finds a connection, not only when the state
        // changes.
        if (connected) layout?.onNetConntected()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Until the user agrees where the guard asks for it, the privacy page comes first.
        if (MiteeTVGuardBinder.hasNeedTvPrivacy && !PrivacyHelper.isAgreed(this)) {
            // Returning here skips every registration and the layout; onDestroy still runs after
            // finish.
            TVPrivacyActivity.start(this)
            finish()
            return
        }
        // Registered before the layout is built, so an event can arrive while layout is still
        // null; the handlers reach it through ?. and skip it then.
        EventBus.getDefault().register(this)
        onInitData()
        initLayout()
        // Without a layout no content view is set.
        layout?.let { setContentView(it.getRootView()) }
        initView()
        ConnectionObservable.addListener(connectionListener)
        AudioDeviceMonitor.addListener(audioListener)
        // The listener is added before monitoring starts, so the first availability change reaches
        // it.
        AudioDeviceMonitor.startMonitor()
        // Runs last, once the layout and the listeners exist.
        onLoadData()
    }

    override fun onResume() {
        super.onResume()
        xIsResumed = true
        // Tells the guard that the app is in front on every resume.
        MiteeTVGuardBinder.onAppFronted()
        layout?.onResume()
    }

    override fun onPause() {
        super.onPause()
        xIsResumed = false
        layout?.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Checked first because the privacy path in onCreate finishes before registering.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        ConnectionObservable.removeListener(connectionListener)
        AudioDeviceMonitor.removeListener(audioListener)
        layout?.onDestroy()
    }

    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        if (isBackPressEnabled()) super.onBackPressed()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMiteeMsg(msg: IMiteeMsg) {
        // Only messages keyed OnWelcomeScreen are handed on; their sub-key then picks the action.
        if ("OnWelcomeScreen" == msg.key) onReceiveMiteeMsg(msg)
    }

    /**
     * Into a room: the waiting screen asks for it when another app, an MQTT invite or the
     * current-meeting check names one.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onMiteeRequestJoinEvent(event: MiteeRequestJoinEvent) {
        // Runs on a bus background thread, and joinMeeting starts its network call from there.
        Log.d(LOG_TAG, "onMiteeRequestJoinEvent $event")
        joinMeeting(event.roomId)
    }

    /**
     * A whiteboard from the home's card or the touch menu: once IM is in (the waiting screen asks
     * again after its login), the screen opens its own meeting with one.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onScreenStartWhiteBoardEvent(event: ScreenStartWhiteBoardEvent) {
        Log.d(LOG_TAG, "onScreenStartWhiteBoardEvent, isImLogin=${MiteeTVApp.isImLogin()}")
        // Without IM login, MiiteeTVImActivity.launch is called with only its last argument set,
        // to true.
        if (MiteeTVApp.isImLogin()) createWhiteBoardMeeting() else MiiteeTVImActivity.launch(this, null, null, null, true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAccountChangeEvent(event: AccountChangeEvent) {
        Log.d(LOG_TAG, "onAccountChangeEvent : $event")
        layout?.onAccountChanged()
        layout?.onMiteeIdUpdate(UserManager.getImUserInfo()?.miitee_id)
        // The new Miitee ID also goes to BleClient, and IM is initialised again for the new
        // account.
        setMiiteeId(UserManager.getImUserInfo()?.miitee_id)
        MiteeTVApp.requestInitIm(null)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMqttConnectStateChangeEvent(event: MqttConnectStateChangeEvent) {
        // The status text follows every change, both to connected and to disconnected.
        layout?.setMiteeStatusText(getString(if (event.isConnected) R.string.mqtt_connected else R.string.mqtt_disconnected))
        // Launched without a dispatcher, so it runs on the scope's main dispatcher and is
        // cancelled with the activity.
        lifecycleScope.launch { checkStatusAfterDelay() }
        if (event.isConnected) {
            // The overlay and TV sync run only on connect; a disconnect updates only the text and
            // the delayed check.
            onConnectedShowOverlay()
            onConnectedSyncTv()
        }
    }
}
