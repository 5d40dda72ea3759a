/*
 * Starts and keeps alive the TV client's session: it sets up SDKs at startup, logs the device in
 * with a digest of its device id, saves the returned tokens and keeps user info fresh on timers.
 * All state lives in the companion object. EventBus subscribers, Runnables posted through
 * ThreadUtils and coroutines on GlobalScope all share that state. Control runs from init to
 * initMitee (directly on TV, or after the network connects otherwise), then performLogin,
 * onLoginSuccess and updateUserInfo, which starts MQTT and schedules doRefreshUserInfo. MQTT
 * callbacks turn cloud properties and messages into local audio changes and EventBus events, and
 * token expiry or a new device id restarts login.
 */
package com.selsarix.mitee.tv

import android.app.Application
import android.content.Context
import android.os.Build
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log

import com.selsarix.miitee.bleserver.connection.BleConnection
import com.selsarix.miitee.event.TVBackdoorStartEvent
import com.selsarix.miitee.mqtt.client.callback.MqttListener
import com.selsarix.miitee.mqtt.data.MqttAdvanceMsg
import com.selsarix.miitee.mqtt.data.MqttMiteeCommonMsg
import com.selsarix.miitee.util.UI
import com.selsarix.mitee.AppConfigHolder
import com.selsarix.mitee.VersionUtils
import com.selsarix.mitee.config.PolicyConfigHolder
import com.selsarix.mitee.event.AudioDeviceChangedEvent
import com.selsarix.mitee.http.ApiFactory
import com.selsarix.mitee.http.HttpConfig
import com.selsarix.mitee.http.data.account.MiteeAccountCookie
import com.selsarix.mitee.http.data.device.MiteeDeviceInfo
import com.selsarix.mitee.http.device.RegisterDeviceIdBody
import com.selsarix.mitee.http.event.AccountTokenExpiredEvent
import com.selsarix.mitee.http.method.AccountApi
import com.selsarix.mitee.http.method.MeetingApi
import com.selsarix.mitee.http.method.service.PolicyApi
import com.selsarix.mitee.http.utils.DigestUtils
import com.selsarix.mitee.http.utils.ThreadUtils
import com.selsarix.mitee.imlib.IIMService
import com.selsarix.mitee.imlib.IMiteeMsg
import com.selsarix.mitee.imlib.UserKickOffEvent
import com.selsarix.mitee.imlib.core.ImManager
import com.selsarix.mitee.tv.backdoor.TVBackdoorActivity
import com.selsarix.mitee.tv.ble.BleClient
import com.selsarix.mitee.tv.control.AudioControl
import com.selsarix.mitee.tv.control.ControlInitializer
import com.selsarix.mitee.tv.did.DeviceIdProvider
import com.selsarix.mitee.tv.did.DidRefreshEvent
import com.selsarix.mitee.tv.event.LeaveMeetingEvent
import com.selsarix.mitee.tv.event.MiteeIdExpireEvent
import com.selsarix.mitee.tv.event.MiteeMicStateChangeEvent
import com.selsarix.mitee.tv.event.MqttBindChangeEvent
import com.selsarix.mitee.tv.event.MqttConnectStateChangeEvent
import com.selsarix.mitee.tv.event.RequestImInitEvent
import com.selsarix.mitee.tv.event.RightsNotifyEvent
import com.selsarix.mitee.tv.guard.MiteeTVGuardBinder
import com.selsarix.mitee.tv.helper.TvHelper
import com.selsarix.mitee.tv.main.MiteeTVLayout
import com.selsarix.mitee.tv.network.ConnectionObservable
import com.selsarix.mitee.tv.network.ConnectionListener
import com.selsarix.mitee.tv.utils.DeviceIdentity
import com.selsarix.mitee.tv.utils.DeviceTypeChecker
import com.selsarix.mitee.tv.utils.TvUtils
import com.selsarix.mitee.tv.utils.getOsVersion
import com.selsarix.mitee.tv.utils.UI as TvUI
import com.selsarix.mitee.user.AppContextProvider
import com.selsarix.mitee.user.MiteeUserInfo
import com.selsarix.mitee.user.UserManager
import com.selsarix.mitee.user.event.MiteeUserChangeEvent
import com.miitee.basic.BasicSdk
import com.tencent.qcloud.tuicore.TUILogin

import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * Has no instance state; its only member is the companion, so callers use its functions as
 * static-style calls.
 */
class MiteeTVApp {

    companion object {
        val logTag = "MiteeTV"
        /**
         * Eight hours in milliseconds, 8 × 3600 × 1000 = 28,800,000. It is the fallback delay and
         * the upper bound for the next user-info refresh.
         */
        val refreshIntervalMs : Int = 8 * 3600 * 1000
        /**
         * Caps refreshRunnable runs. Once refreshRetryCount passes 200, the runnable stops calling
         * doRefreshUserInfo, so a failing refresh chain ends unless updateUserInfo or
         * scheduleRefreshAt resets the counter.
         */
        private const val maxRefreshRetries = 200

        /**
         * Device id that is the source of the login token and is reused by reLoginRunnable.
         * initSdks sets it and onHttpDidLoaded replaces it.
         */
        var httpDid: String? = null
        /**
         * Assigned in init and again in initSdks; reading it before init throws
         * UninitializedPropertyAccessException.
         */
        lateinit var context: Application
        /**
         * Counts consecutive refreshRunnable runs. It is reset to 0 on a successful refresh, in
         * updateUserInfo and in scheduleRefreshAt.
         */
        private var refreshRetryCount: Int = 0
        /**
         * Counts failed login attempts, which drive the backoff in performLogin. initMitee,
         * token-expiry handling and onLoginSuccess reset it.
         */
        var loginRetryCount: Int = 0
        /**
         * onUserKickOffEvent sets this to false. requestInitIm and the pad branches read it to
         * decide whether to start IM init.
         */
        var imLoginSuccess = false
        var loggedIn = false

        // Marks the last login attempt as failed.
        var loginFailed = false

        /**
         * Latest login cookie. onLoginSuccess replaces it and fills in its formatted expiry dates.
         */
        var accountCookie: MiteeAccountCookie? = null
        /**
         * Sent with the policy request in updateUserInfo; initSdks also passes appVersionName to
         * VersionUtils.
         */
        var appVersionName: String = "1.0"
        var appVersionCode: Int = 1

        /**
         * Each of these three functions returns the same imLoginSuccess flag.
         */
        fun isImLogin() = imLoginSuccess

        fun isImLoggedIn() = imLoginSuccess

        fun isImInited() = imLoginSuccess

        /**
         * Both helpers are created in initSdks and stay null until init runs.
         */
        var deviceHelper: DeviceHelper? = null
        var tvHelper: TvHelper? = null

        /**
         * Posted through ThreadUtils. Each run increments the count and calls doRefreshUserInfo
         * only while the count is at most 200, so the 201st consecutive run does nothing and the
         * chain stops.
         */
        private val refreshRunnable = Runnable {
            refreshRetryCount++;
            if (refreshRetryCount <= maxRefreshRetries) {
                doRefreshUserInfo()
            }
        }

        /**
         * One shared IM initializer. onRequestImInitEvent, requestInitIm and the pad branches all
         * use its isLooping flag and listener list.
         */
        private val imInitializer = TvManager()
        /**
         * Reads httpDid when it runs, not when it is posted, so a device id replaced in between is
         * the one used. It does nothing if httpDid is null.
         */
        private val reLoginRunnable = Runnable { httpDid?.let { performLogin(it) } }

        val appContext: Context
            get() = context

        /**
         * context is stored first so later code that reads the field finds it. EventBus
         * registration comes after initSdks, so non-sticky events posted during that call do not
         * reach the companion. TvUtils gets the guard service only after
         * MiteeTVGuardBinder.bind().
         */
        fun init(context: Application) {
            Log.d(logTag, "init MiteeTVApp...")
            this.context = context
            BleClient.init()
            TvUI.init(context)
            initSdks(context)
            EventBus.getDefault().register(this)
            MiteeTVGuardBinder.bind()
            TvUtils.init(MiteeTVGuardBinder.guardService)
        }

        /**
         * Synchronized on the companion so concurrent callers, such as the TV path and the network
         * listener, cannot interleave the SDK setup.
         */
        @Synchronized
        fun initMitee(context: Application) {
            loginFailed = false
            TUILogin.init(context, AppContextProvider.get(), null, null)
            ImManager.instance.init(context, object :
                IIMService.SendCallback<String> {
                override fun onSuccess(msgId: String?, result: String?) {
                    Log.d(logTag, "init IMSDK onSuccess, msg=$msgId, t=$result")
                    super.onSuccess(msgId, result)
                }

                override fun onFailure(errCode: Int, errMsg: String?) {
                    Log.d(logTag, "init IMSDK onFailure, code=$errCode, reason=$errMsg")
                    super.onFailure(errCode, errMsg)
                }
            })
            // Gives the login launched below a fresh retry budget.
            loginRetryCount = 0
            val did = this.httpDid
            // With a known device id, login starts at once. Otherwise DeviceIdProvider is reset
            // and no login starts here; onHttpDidLoaded logs in when a DidRefreshEvent arrives.
            if (!did.isNullOrEmpty()) {
                UI.launch(GlobalScope) {
                    // Reads httpDid again rather than the local did, so the !! relies on httpDid
                    // not being cleared between the check and the launch.
                    performLogin(httpDid!!)
                }
            } else {
                DeviceIdProvider.reset()
            }
            UI.launch(GlobalScope) {
                // Control setup runs 3,000 ms after the login launch, on the same UI launcher.
                delay(3000)
                ControlInitializer.init(context)
            }
            // Key codes received over BLE go to the guard process through injectKeyEvent.
            BleConnection.keyEventHandler = { keyCode -> injectKeyEvent(keyCode) }
        }

        /**
         * doRefreshUserInfo hands this listener to imInitializer on pad builds; it only logs the
         * outcome.
         */
        class PadInitListener : TvManager.TvInitCallback {
            override fun onInitSuccess() {
                Log.d(logTag, "pad platfon intIMSDK InitSuccess")
            }

            override fun onInitTimeout() {
                Log.d(logTag, "pad platform, intIMSDK onInitTimeOut")
            }
        }

        /**
         * Creates the helpers, reads the stored device id and fills MiteeDeviceInfo before
         * BasicSdk gets its init callback.
         */
        private fun initSdks(application: Application) {
            context = application
            ImManager.debug = false
            deviceHelper = DeviceHelper(application.applicationContext)
            tvHelper = TvHelper(application.applicationContext)

            httpDid = DeviceIdProvider.getDid()
            Log.d(logTag, "httpDid=$httpDid")

            val bootTimeMs = SystemClock.elapsedRealtime()
            // elapsedRealtime counts time since boot, including sleep. Below 120,000 ms it sets
            // MiteeTVLayout.padBind: 90,000 ms sets it, while 150,000 ms leaves it as it was.
            if (bootTimeMs < 120 * 1000) {
                MiteeTVLayout.padBind = true
            }
            ApplicationInitializer.init(application)
            VersionUtils.setAppVersionName(appVersionName)
            MiteeDeviceInfo.BRAND = Build.BRAND
            MiteeDeviceInfo.MODEL = Build.MODEL
            // getOsVersion must return digits only. A value like "12.1" makes toLong throw, and
            // osVersion falls back to 0.
            try {
                MiteeDeviceInfo.osVersion = getOsVersion()
                        .toLong()
            } catch (e: java.lang.Exception) {
                MiteeDeviceInfo.osVersion = 0L
                e.printStackTrace()
            }
            BasicSdk.setInitCallback(BasicInitCallback())
        }

        /**
         * Callback registered with BasicSdk; its onInit has an empty body.
         */
        class BasicInitCallback : BasicSdk.InitCallback {
            override fun onInit() {
            }
        }

        /**
         * TV devices start the session now. Other devices register a one-shot network listener
         * whose onConnected calls initMitee.
         */
        fun onUserAgreementAccepted() {
            Log.d(logTag, "onUserAgreement MiteeTVApp...")
            if (DeviceTypeChecker.isTv(context)) {
                initMitee(
                    context
                )
            } else {
                ConnectionObservable.addListener(networkListener)
            }
        }

        // 接收 MQTT 服务发送过来的广播
        private val mqttListener: MqttListener = object : MqttListener {
            // Posts the new state first. On connect it asks the meeting API for a QR url for the
            // current IM user and stores it as the user rights; a null, failed or empty response
            // leaves the rights unchanged.
            override fun onMqttConnectStateChanged(isConnect: Boolean) {
                Log.d(logTag, "MiteeTvApp onMqttConnectStateChanged, isConnect=$isConnect")
                EventBus.getDefault().post(MqttConnectStateChangeEvent(isConnect))
                if (isConnect) {
                    val imUserInfo = UserManager.getImUserInfo()
                    val user_id = imUserInfo?.miitee_id

                    user_id?.let {
                        // The request runs on Dispatchers.IO and reads the access token from
                        // UserManager at call time.
                        GlobalScope.launch(Dispatchers.IO) {
                            val meetingHttp = ApiFactory.getEngine()
                                .getService(HttpConfig.MEETING) as MeetingApi?
                            val resp = meetingHttp?.getQrUrl(
                                UserManager.getUserInfo()?.access_token,
                                user_id
                            )
                            if (resp != null) {
                                if (resp.isSuccess && null != resp.data
                                    && !TextUtils.isEmpty(resp.data.url)
                                ) {
                                    MiteeTVLayout.setUserRights(
                                        context,
                                        user_id,
                                        resp.data.url
                                    )
                                }
                            }
                        }
                    }
                }
            }

            override fun onMqttPropertyReady() {
                Log.d(logTag, "MiteeTvApp onMqttPropertyReady, start initProperty")
                MqttStatus.init()
            }

            // Restarts MQTT through MqttStatus.start(), then tells subscribers the service is
            // unbound.
            override fun onUnBindMqttService() {
                Log.d(logTag, "-------- MiteeTvApp onUnBindMqttService")
                MqttStatus.start()
                EventBus.getDefault().post(MqttBindChangeEvent(false))
            }

            override fun onMqttServiceDied() {
                Log.d(logTag, "-------- MiteeTvApp onMqttServiceDied")
                MqttStatus.start()
            }

            // Connects only when MqttStatus does not report success (a null result counts as not
            // connected) and IM user info exists, using its product id, device name and psk.
            // MqttBindChangeEvent(true) is posted either way.
            override fun onBindMqttService() {
                Log.d(logTag, "++++++++ MiteeTvApp onBindMqttService")
                val isConnectSuccess = MqttStatus.isConnectSuccess()
                Log.d(logTag, "isMqttConnectSuccess=$isConnectSuccess")
                val imUserInfo = UserManager.getImUserInfo()
                if (isConnectSuccess != true && imUserInfo != null) {
                    Log.d(
                        logTag,
                        "connectMqtt now" +
                                ", mqttProductId=" + imUserInfo.mqttProductId +
                                ", mqttDeviceName=" + imUserInfo.mqttDeviceName
                    )
                    MqttStatus
                        .connect(
                            imUserInfo.mqttProductId,
                            imUserInfo.mqttDeviceName,
                            imUserInfo.mqttPsk
                        )
                }
                EventBus.getDefault().post(MqttBindChangeEvent(true))
            }

            // Each of the three keys is optional; a missing key or a null map skips that setting.
            override fun onMqttPropertyUpdate(mqttProperties: Map<String, String>?) {
                Log.d(logTag,
                    "MiteeTvApp onMqttPropertyUpdate : $mqttProperties"
                )
                //更新Mqtt云属性
                val voiceVol =
                    if (mqttProperties?.containsKey("voice_vol") == true
                    ) mqttProperties["voice_vol"] else null
                val mediaVol =
                    if (mqttProperties?.containsKey("media_vol") == true
                    ) mqttProperties["media_vol"] else null
                val micState =
                    if (mqttProperties?.containsKey("mic_state") == true
                    ) mqttProperties["mic_state"] else null
                // A non-numeric value such as "high" throws NumberFormatException. It is caught so
                // the other properties still apply.
                if (null != voiceVol) {
                    try {
                        AudioControl.setVolume(voiceVol.toInt())
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                if (null != mediaVol) {
                    try {
                        AudioControl.setMediaVolume(mediaVol.toInt())
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                if (null != micState) {
                    try {
                        val miteeMicStateChangeEvent = MiteeMicStateChangeEvent()
                        // Only the exact string "1" means on; "0", "true" or any other value turns
                        // the mic off.
                        miteeMicStateChangeEvent.mic_on = micState == "1"
                        EventBus.getDefault().post(miteeMicStateChangeEvent)

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            // True only for key tv_terminal combined with subKey request_start_log.
            private fun isStartLogMsg(miteeMsg: MqttMiteeCommonMsg?): Boolean {
                return "tv_terminal" == miteeMsg?.key && "request_start_log" == miteeMsg?.subKey
            }

            // Branches on message.key, and the first match wins; unmatched keys are dropped. Both
            // miitee_id_changed and user_profile_changed refetch user info with the saved access
            // token, and are skipped when there is no token.
            override fun onMqttMsgReceived(message: MqttMiteeCommonMsg?) {
                Log.d(logTag, "onMqttMsgReceived : $message")

                if ("miitee_id_changed" == message?.key) {
                    UserManager.getUserInfo()?.access_token?.let { updateUserInfo(it) }
                } else if ("user_profile_changed" == message?.key) {
                    UserManager.getUserInfo()?.access_token?.let { updateUserInfo(it) }
                } else if ("MeetingScreen" == message?.key) {
                    // The MQTT fields are copied into a new IMiteeMsg, which is the type posted on
                    // EventBus.
                    val castEvent = IMiteeMsg()
                    castEvent.key = "MeetingScreen"
                    castEvent.subKey = message.subKey
                    castEvent.type = message.type
                    castEvent.cmd = message.cmd
                    castEvent.content = message.content
                    EventBus.getDefault().post(castEvent)
                } else if ("OnWelcomeScreen" == message?.key) {
                    val welcomeEvent = IMiteeMsg()
                    welcomeEvent.key = message.key
                    welcomeEvent.subKey = message.subKey
                    welcomeEvent.type = message.type
                    welcomeEvent.cmd = message.cmd
                    welcomeEvent.content = message.content
                    EventBus.getDefault().post(welcomeEvent)
                } else if ("RightsNotify" == message?.key) {
                    try {
                        // If the content has a did that differs from the local one, the message is
                        // dropped; content without a did key is forwarded. Malformed JSON throws
                        // and is caught, so nothing is posted.
                        val jsonObject = JSONObject(message.content)
                        if (jsonObject.has("did")) {
                            val did = jsonObject.getString("did")
                            val localDid = DeviceIdentity.getLocalDid()
                            Log.d(logTag, "did = $did localDid=$localDid")
                            if (!TextUtils.equals(did, localDid)) {
                                Log.d(logTag, "do nothing reason did = $did localDid=$localDid")
                                return
                            }
                        }
                        val rightsNotifyEvent = IMiteeMsg()
                        rightsNotifyEvent.key = message.key
                        rightsNotifyEvent.subKey = message.subKey
                        rightsNotifyEvent.type = message.type
                        rightsNotifyEvent.cmd = message.cmd
                        rightsNotifyEvent.content = message.content
                        EventBus.getDefault().post(RightsNotifyEvent(rightsNotifyEvent))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                else if (isStartLogMsg(message)) {
                    val advanceMsg = MqttAdvanceMsg();
                    advanceMsg.key = message!!.key
                    advanceMsg.subKey = message.subKey
                    advanceMsg.content = message.content
                    EventBus.getDefault().post(advanceMsg)
                }
            }
        }

        /**
         * Logging-only callback like PadInitListener, added to imInitializer by updateUserInfo.
         */
        class UpdateUserInfoInitListener : TvManager.TvInitCallback {
            override fun onInitSuccess() {
                Log.d(logTag, "pad platfon intIMSDK InitSuccess")
            }

            override fun onInitTimeout() {
                Log.d(logTag, "pad platform, intIMSDK onInitTimeOut")
            }
        }

        /**
         * Runs on a background thread because performLogin calls the account API synchronously.
         * Pending relogin and refresh tasks are cancelled first, so a stale timer cannot start a
         * second login or refresh next to this one.
         */
        @Subscribe(threadMode = ThreadMode.BACKGROUND)
        fun onAccountTokenExpireEvent(accountTokenExpireEvent: AccountTokenExpiredEvent) {
            Log.d(logTag, "onAccountTokenExpireEvent : $accountTokenExpireEvent")
            Log.d(logTag, "start re login with did : $httpDid")
            if (!TextUtils.isEmpty(httpDid)) {
                ThreadUtils.cancel(reLoginRunnable);
                // Cancel refreshRunnable when need login.
                ThreadUtils.cancel(refreshRunnable);
                loginRetryCount = 0;
                loginFailed = false;
                performLogin(httpDid!!);
            }
        }

        /**
         * Maps the four audio-device booleans to "1"/"0" MQTT properties. A present but muted mic,
         * for example, gives support_mic=1 and mic_state=0.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onAudioDeviceChangedEvent(audioDeviceChangedEvent: AudioDeviceChangedEvent) {
            Log.d(logTag, "receive AudioDeviceChangedEvent : $audioDeviceChangedEvent")
            MqttStatus.updateProperties(
                mapOf(
                    "support_mic" to if (audioDeviceChangedEvent.inputAvailable) "1" else "0",
                    "support_speaker" to if (audioDeviceChangedEvent.outputAvailable) "1" else "0",
                    "speaker_state" to if (audioDeviceChangedEvent.isOutputOn) "1" else "0",
                    "mic_state" to if (audioDeviceChangedEvent.isInputOn) "1" else "0"
                )
            )
        }

        /**
         * refreshDid runs before login so the engine's requests carry the new id; the guard binder
         * gets the id after the login call returns.
         */
        @Subscribe(threadMode = ThreadMode.BACKGROUND)
        fun onHttpDidLoaded(didLoadedEvent: DidRefreshEvent) {
            Log.d(logTag, "onHttpDidLoaded : $didLoadedEvent")
            val did = didLoadedEvent.did
            if (did != null) {
                ApiFactory.getEngine().refreshDid(did)
                httpDid = did
                performLogin(httpDid!!)
                MiteeTVGuardBinder.did = httpDid
            }
        }

        /**
         * A null access token skips the refresh.
         */
        @Subscribe(threadMode = ThreadMode.BACKGROUND)
        fun onLeaveMeetingEvent(event: LeaveMeetingEvent) {
            Log.d(logTag, "onLeaveMeetingEvent : $event")
            Log.d(logTag, "start refresh user-info")
            UserManager.getUserInfo().access_token?.let {
                updateUserInfo(it)
            }
        }

        @Subscribe(threadMode = ThreadMode.BACKGROUND)
        fun onMiteeIdExpireEvent(event: MiteeIdExpireEvent) {
            Log.d(logTag, "MiteeIdExpireEvent : $event")
            val token = UserManager.getUserInfo().access_token
            Log.d(logTag, "start refresh user-info")
            token?.let { updateUserInfo(it) }
        }

        /**
         * Leaves a running init loop alone, so repeated requests do not restart it.
         */
        @Subscribe(threadMode = ThreadMode.BACKGROUND)
        fun onRequestImInitEvent(event: RequestImInitEvent) {
            Log.d(logTag, "receive RequestImInitEvent : $event" + ", isLooping=" + imInitializer.isLooping)
            if (!imInitializer.isLooping) {
                Log.d(logTag, "call initIMSDK")
                imInitializer.init()
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onTvBackdoorEvent(event: TVBackdoorStartEvent) {
            Log.d(logTag,"onTvBackdoorEvent : $event")
            TVBackdoorActivity.start(context);
        }

        /**
         * Clearing the flag makes the next requestInitIm start init again instead of reporting
         * success.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onUserKickOffEvent(event:UserKickOffEvent) {
            Log.d(logTag, "onUserKickOffEvent : $event")
            imLoginSuccess = false;
        }

        /**
         * If IM is already logged in, the listener is called at once and not stored. Otherwise it
         * joins imInitializer's listeners before init starts, and a null listener is passed
         * through to addListener.
         */
        fun requestInitIm(listener: TvManager.TvInitCallback?) {
            Log.d(logTag, "request init im.")
            if (imLoginSuccess) {
                listener?.onInitSuccess()
            } else {
                imInitializer.addListener(listener)
                imInitializer.init()
            }
        }

        /**
         * Synchronous login. The device id plus a fixed suffix is digested into the login token,
         * and the app type is 1 in pad mode and 2 otherwise. Other failures post reLoginRunnable
         * after 5,000 ms times the attempt number: attempts 1, 2 and 3 wait 5, 10 and 15 s, up to
         * the 20th at 100 s, after which no more retries are posted.
         */
        private fun performLogin(tokenSrc : String) {
            val needLogin = needsLogin()
            if (!needLogin) {
                Log.d(logTag, "xAtExpireTime is valid, no need login this time.")

                val userInfo = UserManager.getUserInfo()
                accountCookie = MiteeAccountCookie()
                accountCookie?.let {
                    it.access_token = userInfo.access_token
                    it.refresh_token = userInfo.refresh_token
                    it.at_expire_time = userInfo.at_expire_time
                    it.rt_expire_time = userInfo.rt_expire_time
                    it.xAtExpireDate = userInfo.xAtExpireDate
                    it.xRtExpireDate = userInfo.xRtExpireDate
                }
                onLoginSuccess(accountCookie!!, false)
                return;
            }

            val tokenStr = tokenSrc + "YOUR_LOGIN_SALT"
            val token = DigestUtils.digest(tokenStr)
            Log.d(logTag, "----login----")
            val appType = if (AppConfigHolder.isPadMode) 1
            else
                2

            val httpEngine = ApiFactory.getEngine()
            val accountHttp =
                httpEngine.getService(HttpConfig.ACCOUNT) as AccountApi?
            val result = accountHttp?.login(
                2, AppConfigHolder.platformKey,
                token, "", appType
            )
            // Code 480004 fails this check even when isSuccess is true. It leads to the return
            // below, which skips both the retry and setting loginFailed.
            if (result != null && result.isSuccess && result.code != 480004 && result.data != null) {
                Log.d(logTag, "login onSuccess, result=${result.data}")

                onLoginSuccess(result.data, true)
            } else {
                Log.d(logTag, "login ----onError errCode00:" + result?.code)
                if (null != result && result.code == 480004) {
                    Log.d(
                        logTag,
                        "device un support im result.code:" + result.code
                    )
                    return
                }
                loginFailed = true
                if (loginRetryCount < 20) {
                    loginRetryCount++
                    ThreadUtils.postDelayed(
                        5000L * loginRetryCount, reLoginRunnable
                    )
                }
            }
        }

        /**
         * One-shot listener used only on non-TV devices; the first connection runs initMitee.
         */
        private val networkListener: ConnectionListener.OneShotListener =
            object : ConnectionListener.OneShotListener {
                override fun onConnected(ethernet: Boolean) {
                    Log.d(logTag, "onConnected(), ethernet: $ethernet}")
                    initMitee(context)
                }

                override fun onDisconnected() {
                    super.onDisconnected()
                    Log.d(logTag, "onDisconnected()")
                }
            }

        private fun needsLogin(): Boolean {
            return true
        }

        /**
         * Do refresh user info, update refresh time, and start refresh timer at the new moment.
         */
        private fun doRefreshUserInfo() {
            // Fetches IM user info synchronously on the calling thread, using the stored access
            // token.
            val userInfo = ImManager.instance.getImUserInfo(UserManager.getUserInfo().access_token)
            Log.d(logTag, ">>>> refreshUserInfo:  $userInfo ")
            userInfo?.let {
                refreshRetryCount = 0
                // miitee_id_expire is treated as seconds, so an expiry of 5,000 becomes 5,000,000
                // ms. If that time has already passed, scheduleRefreshAt falls back to now + 8 h.
                scheduleRefreshAt(it.miitee_id_expire * 1000)

                if (AppConfigHolder.pad) {
                    Log.d(logTag, "pad platform, isImLoginSuccess=$imLoginSuccess")
                    if (!imLoginSuccess) {
                        imInitializer.addListener(PadInitListener())
                        imInitializer.init()
                    }
                }

                // Update UI rights
                if (AppConfigHolder.isMeetingPlatform) {
                    // While MQTT is connected, the QR url is fetched again for the rights view;
                    // when it is not, the rights are cleared to empty strings.
                    if (MqttStatus.isConnectSuccess()) {
                        val imUserInfo = UserManager.getImUserInfo()
                        val user_id = imUserInfo?.miitee_id

                        user_id?.let {
                            GlobalScope.launch(Dispatchers.IO) {
                                val meetingHttp = ApiFactory.getEngine()
                                    .getService(HttpConfig.MEETING) as MeetingApi?
                                val resp = meetingHttp?.getQrUrl(
                                    UserManager.getUserInfo()?.access_token,
                                    user_id
                                )
                                if (resp != null) {
                                    if (resp.isSuccess && null != resp.data
                                        && !TextUtils.isEmpty(resp.data.url)
                                    ) {
                                        MiteeTVLayout.setUserRights(
                                            context,
                                            user_id,
                                            resp.data.url
                                        )
                                    }
                                }
                            }
                        }
                    } else {
                        Log.e(
                            logTag,
                            ">>>> user info refreshed, but mqtt not connect, clear api content data now"
                        );
                        MiteeTVLayout.setUserRights(context, "", "")
                    }
                }
            };

            // refreshRunnable increments the count before calling, so the first failed run sees 1.
            // The delay is 10,000 ms × max(count, 1): count 1 gives 10 s, count 5 gives 50 s, and
            // count 25 gives 250 s, which is capped to 200 s. Cancelling first keeps only one task
            // queued.
            if (userInfo == null) {
                // Re-post refresh task if failed.
                ThreadUtils.cancel(refreshRunnable)
                // Increase refresh interval, from 10 seconds to 200 seconds.
                val delay = 10 * 1000L * refreshRetryCount.coerceAtLeast(1)
                ThreadUtils.postDelayed(if (delay > 200 * 1000L) 200 * 1000L else delay, refreshRunnable)
            }
        }

        /**
         * Fired by the timer from startReLoginTimer when the access token's saved expiry arrives;
         * the !! throws if httpDid is null by then.
         */
        private fun startAccountRelogin() {
            Log.d(logTag, "xAtExpireDate is countdown now, start re login")
            performLogin(httpDid!!)
        }

        /**
         * State is recorded first. For a fresh login, the tokens and computed expiry dates are
         * then saved, after which the relogin timer starts and user info is refreshed.
         * startReLoginTimer reads xAtExpireDate back from UserManager, so the save must come
         * before it.
         */
        private fun onLoginSuccess(cookie: MiteeAccountCookie, isPersist: Boolean) {
            Log.d(logTag, "----login----onSuccess")
            loggedIn = true;
            loginRetryCount = 0;
            accountCookie = cookie

            if (isPersist) {
                // Save access_token to user-info
                var userInfo = MiteeUserInfo()
                userInfo.refresh_token = accountCookie!!.refresh_token
                userInfo.access_token = accountCookie!!.access_token
                userInfo.at_expire_time = accountCookie!!.at_expire_time
                userInfo.rt_expire_time = accountCookie!!.rt_expire_time

                try {
                    // Save formatted expire dates to cookie.
                    accountCookie!!.xAtExpireDate = MiteeAccountCookie.sdf.format(
                        Date(System.currentTimeMillis()
                                + accountCookie!!.at_expire_time.toLong() * 1000))
                    accountCookie!!.xRtExpireDate = MiteeAccountCookie.sdf.format(
                        Date(System.currentTimeMillis() +
                                accountCookie!!.rt_expire_time.toLong() * 1000))
                    Log.d(logTag, "generate xAtExpireDate=" + accountCookie!!.xAtExpireDate +
                            ", xRtExpireDate=" + accountCookie!!.xRtExpireDate)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                userInfo.xAtExpireDate = accountCookie!!.xAtExpireDate
                userInfo.xRtExpireDate = accountCookie!!.xRtExpireDate

                Log.d(logTag, "saveDongleUserInfo : $this")
                UserManager.saveUserInfo(userInfo)
                //通知一下
                EventBus.getDefault().post(MiteeUserChangeEvent())
            }
            startReLoginTimer()
            updateUserInfo(accountCookie!!.access_token)
        }

        /**
         * The delay is the parsed xAtExpireDate minus now. Two hours ahead gives 7,200,000 ms,
         * logged as 7200 sec, 120 min, 2 hour. A missing or unparseable date throws and is caught,
         * leaving no relogin timer.
         */
        private fun startReLoginTimer() {
            try {
                val countdown = MiteeUserInfo.sdf.parse(UserManager.getUserInfo().xAtExpireDate).time -
                        System.currentTimeMillis()
                Log.d(logTag, "countdown re login task in" +
                        " ${countdown / 1000} sec, as ${countdown / 1000 / 60} min, ${countdown / 1000 / 3600} hour.")

                ThreadUtils.postDelayed(countdown) { startAccountRelogin() }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * The fetch runs on Dispatchers.IO. There, pad builds start IM init if IM is not logged
         * in, and a non-empty mqttProductId starts MQTT. The next refresh goes to the earlier of
         * the id expiry and now + 8 h, or 10 s from now if the fetch returned null.
         */
        private fun updateUserInfo(token : String) {
            Log.d(logTag, "updateUserInfo")
            // Reset retry count and cancel the refresh task before do update user info again.
            refreshRetryCount = 0
            ThreadUtils.cancel(refreshRunnable)
            GlobalScope.launch(Dispatchers.IO) {
                val userInfo = ImManager.instance.getImUserInfo(token)
                Log.d(logTag, "updateUserInfo, userInfo=$userInfo")
                if (AppConfigHolder.pad) {
                    Log.d(logTag, "pad platform, isImLoginSuccess=$imLoginSuccess")
                    if (!imLoginSuccess) {
                        imInitializer.addListener(UpdateUserInfoInitListener())
                        imInitializer.init()
                    }
                }
                if (!TextUtils.isEmpty(userInfo?.mqttProductId)) {
                    Log.d(logTag, "start mqtt service...")
                    startMqttService()
                }

                if (TextUtils.isEmpty(userInfo?.nickname)) {
                }
                // 刷新用户信息
                if (null != userInfo) {
                    // Refresh at the mitee id expiry, but no later than the default interval.
                    scheduleRefreshAt(Math.min(userInfo.miitee_id_expire * 1000,
                            System.currentTimeMillis() + refreshIntervalMs))
                } else {
                    // Schedule the refresh runnable to re-try after 10 seconds.
                    scheduleRefreshAt(System.currentTimeMillis() + 10000)
                }
            }

            //获取Api下发的内容
            if (AppConfigHolder.isMeetingPlatform && null == PolicyConfigHolder.getPolicy()) {
                // While PolicyConfigHolder.getPolicy() returns null on a meeting platform, every
                // updateUserInfo call repeats this request with the device and app details below.
                UI.launch(GlobalScope) {
                    val resp = (ApiFactory.getService(HttpConfig.POLICY) as PolicyApi?)?.getPolicy(
                        token,
                        "13",
                        "rtc_config",
                        mapOf(
                            "cPkg" to context.packageName,
                            "cAppVersion" to appVersionCode,
                            "cAppVersionName" to appVersionName,
                            "cSysVersion" to Build.VERSION.RELEASE,
                            "cModel" to Build.MODEL,
                            "cBrand" to Build.BRAND,
                            "cUDID" to DeviceIdentity.getLocalDid(),
                            "MAC" to (RegisterDeviceIdBody.xMac ?: ""),
                            "cMediaCodec" to mediaCodec
                        )
                    )
                    Log.d(logTag, "getPolicyConfig resp=$resp")
                    PolicyConfigHolder.setPolicy(resp?.data)
                }
            }
        }

        private val mediaCodec: String
            get() {
                return ""
            }

        /**
         * Binds first, then attaches mqttListener, then starts, so the listener is set before
         * start is called.
         */
        private fun startMqttService() {
            MqttStatus.bind(context)
            MqttStatus.setListener(mqttListener)
            MqttStatus.start()
        }

        /**
         * Schedule the refresh task at a specified timestamp of milliseconds, so that we can have a chance
         * refresh the user-info as soon as possible.
         * @param timestampMs : The timestamp in milliseconds.
         */
        private fun scheduleRefreshAt(timestampMs: Long) {
            Log.d(logTag, "startRefreshUserInfo at timestamp_ms: $timestampMs")
            if (timestampMs <= System.currentTimeMillis()) {
                Log.d(logTag, "timestampInMs is less than current time ms.")
                // Re-schedule at next time.
                scheduleRefreshAt(System.currentTimeMillis() + refreshIntervalMs)
                return
            }
            // Cancel refresh task first, then post the next time refresh task.
            ThreadUtils.cancel(refreshRunnable)
            try {
                val nextAt = MiteeAccountCookie.sdf.format(Date(timestampMs))
                val delayMs = timestampMs - System.currentTimeMillis()
                Log.d(logTag, "startRefreshUserInfo at $nextAt, delay=$delayMs ms.")
                refreshRetryCount = 0
                ThreadUtils.postDelayed(delayMs, refreshRunnable)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Sends the key code as a decimal string under injectKeyEvent; code 23 becomes "23".
         */
        private fun injectKeyEvent(keyCode: Int) {
            val data = mapOf("injectKeyEvent" to keyCode.toString())
            MiteeTVGuardBinder.sendMap(data)
        }
    }
}
