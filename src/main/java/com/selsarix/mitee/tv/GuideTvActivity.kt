/*
 * Runs a TV setup guide that shows the pairing and network state in a NetWorkLayout and then
 * leaves for the main TV screen. BLE callbacks, network listener events, guard key events and two
 * broadcasts all feed one shared Int `status` and a set of delayed Runnables on ThreadUtils2. Most
 * handlers first remove the pending Runnables and then post their own, so only the newest step's
 * timer stays live. A typical run goes from the waiting screen (-2) through connecting (1),
 * connected (2) and device settings (3) to an update check (5) or a download (4), and ends in
 * successRunnable. onCreate wires up views, BLE, receivers and listeners, and onDestroy undoes
 * each of them.
 */
package com.selsarix.mitee.tv

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.selsarix.miitee.bleserver.connection.ConnectStatusCallback
import com.selsarix.miitee.pad.scene.TvDownloadProgressAppFragment
import com.selsarix.mitee.AppInfo
import com.selsarix.mitee.VersionUtils
import com.selsarix.mitee.component.BaseTVActivity
import com.selsarix.mitee.http.utils.ThreadUtils
import com.selsarix.mitee.http.utils.ThreadUtils2
import com.selsarix.mitee.tv.ble.BleState
import com.selsarix.mitee.tv.data.ConnectStatus
import com.selsarix.mitee.tv.data.GuideData
import com.selsarix.mitee.tv.guard.MiteeTVGuardBinder
import com.selsarix.mitee.tv.main.NetWorkLayout
import com.selsarix.mitee.tv.network.ConnectionListener2
import com.selsarix.mitee.tv.network.ConnectionObservable
import com.selsarix.mitee.tv.utils.DeviceIdentity
import com.selsarix.mitee.tv.utils.DeviceTypeChecker
import com.selsarix.mitee.tv.utils.NetworkUtils2
import com.selsarix.mitee.user.UserManager
import com.selsarix.mitee.user.event.AccountChangeEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.math.absoluteValue

/**
 * Subclasses can replace the layout and the BLE start-up through the open methods, but the layout
 * must still contain tv_container and version_view, because onCreate looks both up.
 */
open class GuideTvActivity : BaseTVActivity() {
    /**
     * Null until onCreate finds the view, and every use goes through ?., so a call made before
     * that does nothing.
     */
    var networkLayout: NetWorkLayout? = null
        private set
    private var versionView: TextView? = null

    /**
     * Read from the "from" key of the intent's "bundle" extra; only the value "TV" changes what
     * successRunnable does.
     */
    var fromSource: String? = null
        private set

    /**
     * Null until the first event arrives. resetStatus sets -2, the BLE callbacks set 1, 2 or -1,
     * the device-setting step sets 3, an accepted download sets 4, and checkUpdate or a finished
     * download sets 5.
     */
    var status: Int? = null
    /**
     * Refreshed on each reset and shown only in the debug version text.
     */
    var isBootFirst = false

    val statusListener: ConnectStatusCallback = object : ConnectStatusCallback {

        // One ConnectStatus is reused for every callback, so a field that a callback does not set
        // keeps its earlier value; for example, connectSuccess after connectFail(ssid, 7) still
        // carries errorCode 7.
        private val status = ConnectStatus()
        private val guideData = GuideData()

        // Overwrites errorCode with -100, which replaces any earlier failure code. Each callback
        // hops to the main dispatcher through lifecycleScope, so the handler runs on the UI thread
        // and does not start once the scope is cancelled at destroy.
        override fun connecting(ssid: String) {
            Log.d(TAG, "---connecting:$ssid")
            status.ssid = ssid
            status.status = 1
            status.errorCode = -100

            lifecycleScope.launch(Dispatchers.Main) {
                onConnectStatusEvent(status)
            }
        }

        override fun connectSuccess(ssid: String) {
            Log.d(TAG, "---connectSuccess ssid=$ssid")
            status.ssid = ssid
            status.status = 2
            lifecycleScope.launch(Dispatchers.Main) {
                onConnectStatusEvent(status)
            }
        }

        override fun connectFail(ssid: String, errorCode: Int) {
            Log.d(TAG, "---connectFail ssid=$ssid errorCode=$errorCode")
            status.ssid = ssid
            status.status = -1
            status.errorCode = errorCode
            lifecycleScope.launch(Dispatchers.Main) {
                onConnectStatusEvent(status)
            }
        }

        // guideData is reused in the same way, and only guideCode is set on it.
        override fun onGuardEvent(key: Int) {
            guideData.guideCode = key
            Log.d(TAG, "key=$key")
            // send messgae to guide ui
            lifecycleScope.launch(Dispatchers.Main) {
                onGuideEvent(guideData)
            }
        }
    }

    /**
     * Holds the pending delayed auto-connect; at most one exists at a time.
     */
    private var connectJob: Job? = null

    private val connectListener = object : ConnectionListener2() {
        // isConnected is not read. Each call cancels and replaces the pending job, so the
        // 10-second wait starts from the latest event; events at 0 s and 4 s lead to a single
        // check at 14 s. The job runs only on TV devices, and it also ends when lifecycleScope is
        // cancelled.
        override fun onConnected(isConnected: Boolean) {
            Log.d(TAG, "onConnected")
            lifecycleScope.launch(Dispatchers.IO) {
                // 连上wifi后延迟10秒，若状态仍为-2则自动连接
                connectJob?.let {
                    it.cancel()
                    connectJob = null
                }
                connectJob = lifecycleScope.launch(Dispatchers.IO) {
                    delay(10000)
                    if (!isDestroyed && DeviceTypeChecker.isTvDevice(this@GuideTvActivity.baseContext)
                        && status == -2
                    ) {
                        Log.d(TAG, "net auto connect")
                        NetworkUtils2.startAutoConnect(this@GuideTvActivity.baseContext)
                        finish()
                    }
                }
            }
        }

        // Only logs; a pending connectJob is not cancelled here and still acts if status is -2
        // when it wakes.
        override fun onDisconnected() {
            super.onDisconnected()
            Log.d(TAG, "onDisconnected() in activity")
        }
    }


    /**
     * Overridable layout hook, read once in onCreate.
     */
    open fun getLayoutId() = R.layout.layout_network

    @SuppressLint("SetTextI18n")
    fun updateVersionText(bleCode: String?) {
        // id超过12位时显示其hash值
        val did = DeviceIdentity.getDeviceId()
        // A 16-character ID, for example, is shown as the decimal absolute value of its hashCode,
        // at most 10 digits; an ID of 12 characters or fewer is shown unchanged.
        val showDID = let {
            var tempDid = did
            if (did.length > 12) {
                tempDid = did.hashCode().absoluteValue.toString()
            }
            tempDid
        }
        if (AppInfo.isDebug) {
            versionView?.setTextColor(Color.RED)
        }
        // A null code shows only the DID and the version; in debug builds a code also adds status
        // and isBootFirst for diagnosis.
        if (bleCode == null) {
            versionView?.text = "DID:$showDID  VER:${VersionUtils.getVersion()}  "
        } else {
            val codeShow = getString(R.string.ble_code)
            if (AppInfo.isDebug) {
                versionView?.text =
                    "DID:$showDID  $codeShow:$bleCode  VER:${VersionUtils.getVersion()} status=$status isBootFirst=$isBootFirst"
            } else {
                versionView?.text = "DID:$showDID  $codeShow:$bleCode  VER:${VersionUtils.getVersion()}"
            }
        }
    }

    /**
     * Entry point for BLE results. It clears the dialog, success and check-update timers so that
     * only the new state's timer is pending; deviceSettingRunnable is not cleared here, and only
     * onGuideEvent and onDestroy remove it.
     */
    fun onConnectStatusEvent(event: ConnectStatus) {
        Log.d(TAG, "BleCode code : $event")
        ThreadUtils2.remove(dialogRunnable)
        ThreadUtils2.remove(successRunnable)
        ThreadUtils2.remove(checkUpdateRunnable)
        status = event.status
        networkLayout?.switchToStatus(event)
        if (AppInfo.isDebug) {
            updateVersionText(getBleCode())
        }
        when {
            // After a failure, the screen returns to the waiting state 5 seconds later through
            // dialogRunnable.
            event.status == -1 -> {
                ThreadUtils2.postDelayed(5000, dialogRunnable)
            }
            // On first boot the guide leaves 5 seconds later. Otherwise the device-setting screen
            // follows after 60 s, checkUpdate after another 60 s, and the success fallback at most
            // 60 s after that, about three minutes in all.
            event.status == 2 -> {
                if (NetworkUtils2.isFirstBoot(baseContext)) {
                    Log.d(TAG, "in CheckUpdate onConnectStatusEvent CONNECT_SUCCESS")
                    ThreadUtils2.postDelayed(5000, successRunnable)
                } else {
                    ThreadUtils2.postDelayed(1000 * 60, deviceSettingRunnable)
                }
            }
            // If no newer event arrives within 20 s, the screen resets; for example, connecting at
            // 0 s and success at 6 s removes the reset and schedules success for 11 s.
            event.status == 1 -> {
                ThreadUtils2.postDelayed(20000, dialogRunnable)
            }
        }
    }

    /**
     * Starts auto-connect and then returns to the caller when fromSource is "TV", or otherwise
     * opens MiteeTVActivity without finishing this activity. A null fromSource counts as not "TV",
     * because TextUtils.equals accepts null.
     */
    private val successRunnable = Runnable {
        Log.d(TAG, "-successRunnable from= $fromSource")
        val context = baseContext
        NetworkUtils2.startAutoConnect(context)
        if (TextUtils.equals(fromSource, "TV")) {
            finish()
        } else {
            MiteeTVActivity.start(context)
        }
    }

    /**
     * Returns to the waiting screen with a fresh BLE code.
     */
    private val dialogRunnable = Runnable {
        Log.d(TAG, "-dialogRunnable")
        resetStatus()
    }

    /**
     * Moves to state 3 and queues the update check 60 s later; unlike onGuideEvent, it does not
     * refresh the debug text.
     */
    private val deviceSettingRunnable = Runnable {
        Log.d(TAG, "deviceSettingRunnable 5s");
        ThreadUtils2.remove(dialogRunnable)
        ThreadUtils2.remove(successRunnable)
        ThreadUtils2.remove(checkUpdateRunnable)
        val status = ConnectStatus()
        status.status = 3
        networkLayout?.switchToStatus(status)
        this@GuideTvActivity.status = 3
        ThreadUtils2.postDelayed(1000 * 60, checkUpdateRunnable)
    }

    /**
     * Asks the guard for an update with a one-entry message map and sets state 5. The 60-second
     * successRunnable is a fallback that the update broadcast removes when it arrives.
     */
    fun checkUpdate() {
        Log.d(TAG, "checkUpdate")
        val sendMap = mutableMapOf<String, String>().apply {
            put("checkUpdate", "checkUpdate")
        }
        MiteeTVGuardBinder.sendGuardMessage(sendMap)
        status = 5
        if (AppInfo.isDebug) {
            updateVersionText(getBleCode())
        }
        ThreadUtils2.postDelayed(1000 * 60, successRunnable)
    }

    private val checkUpdateRunnable = Runnable {
        Log.d(TAG, "in CheckUpdate deviceRunnable")
        checkUpdate()
    }

    /**
     * Handles guard key codes and clears all four timers first. While waiting (-2) the event is
     * ignored. Code 1 enters device settings with a check 60 s later, code 2 leaves at once, and
     * code 3 checks now; any other code only clears the timers.
     */
    fun onGuideEvent(event: GuideData) {
        Log.d(TAG, "onGuideEvent keyCode : ${event.guideCode}")
        ThreadUtils2.remove(dialogRunnable)
        ThreadUtils2.remove(successRunnable)
        ThreadUtils2.remove(checkUpdateRunnable)
        ThreadUtils2.remove(deviceSettingRunnable)
        if (status == -2) {
            Log.d(TAG, "current status = $status")
            return
        } else if (event.guideCode == 1) {
            val status = ConnectStatus()
            status.status = 3
            networkLayout?.switchToStatus(status)
            this@GuideTvActivity.status = 3
            if (AppInfo.isDebug) {
                updateVersionText(getBleCode())
            }
            ThreadUtils2.postDelayed(1000 * 60, checkUpdateRunnable)
        } else if (event.guideCode == 2) {
            Log.d(TAG, "in CheckUpdate end")
            ThreadUtils2.post(successRunnable)
        } else if (event.guideCode == 3) {
            Log.d(TAG, "in CheckUpdate app update")
            checkUpdate()
        }
    }

    /**
     * getBleCode() is read once, and the same value goes to both the screen and the version text.
     */
    private fun resetStatus() {
        val status = ConnectStatus()
        status.status = -2
        status.bleCode = getBleCode()
        networkLayout?.switchToStatus(status)
        this@GuideTvActivity.status = -2
        isBootFirst = NetworkUtils2.isFirstBoot(baseContext)
        Log.d("hui", "create bleCode:${status.bleCode}")
        updateVersionText(status.bleCode)
    }

    private val updateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A missing action ends handling here.
            val action = intent?.action ?: return
            if (TextUtils.equals(MITEE_UPDATE_APP_ACTION, action)) {
                ThreadUtils2.remove(successRunnable)
                ThreadUtils2.remove(dialogRunnable)
                ThreadUtils2.remove(checkUpdateRunnable)
                // A missing extra counts as false, which makes the guide leave at once. True shows
                // the download screen at progress 0, with a 120-second success fallback.
                val canDownLoad = intent.getBooleanExtra(UPDATE_APP_STATUS, false)
                Log.d(TAG, "updateBroadCastReceiver---action:$action canDownLoad:$canDownLoad")

                lifecycleScope.launch(Dispatchers.Main) {
                    if (canDownLoad) {
                        NetworkUtils2.startAutoConnect(baseContext)
                        val status = ConnectStatus()
                        status.status = 4
                        status.progress = 0
                        networkLayout?.switchToStatus(status)
                        this@GuideTvActivity.status = status.status
                        ThreadUtils2.postDelayed(1000 * 120, successRunnable)
                        if (AppInfo.isDebug) {
                            updateVersionText(getBleCode())
                        }
                    } else {
                        ThreadUtils2.post(successRunnable)
                    }
                }
            }
        }
    }
    /**
     * Acts only while status is 4 and the progress fragment is showing; a missing progress extra
     * reads as -1.
     */
    private val downloadProgressReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action ?: return
            if (TextUtils.equals(MITEE_DOWNLOAD_PROGRESS_APP_ACTION, action)) {
                val progress = intent.getIntExtra("progress", -1)
                Log.d(
                    TAG,
                    "in downloadProgressBroadCastReceiver action:$action status=$status progress=$progress"
                )
                if (status == 4) {
                    lifecycleScope.launch(Dispatchers.Main) {
                        if (networkLayout?.getCurrentFragment() is TvDownloadProgressAppFragment) {
                            val connectStatus = ConnectStatus()
                            connectStatus.status = 4
                            connectStatus.progress = progress
                            networkLayout?.getCurrentFragment()
                                ?.refreshData(connectStatus)
                            // At 100 or more the screen switches to state 5, but the 120-second
                            // successRunnable from updateReceiver is still pending; a download
                            // that finishes at 40 s still leaves at 120 s.
                            if (progress >= 100) {
                                connectStatus.status = 5
                                networkLayout?.switchToStatus(connectStatus)
                                status = connectStatus.status
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Called once from onCreate, and both receivers are unregistered in onDestroy.
     */
    private fun registerReceivers() {
        var filter = IntentFilter(MITEE_UPDATE_APP_ACTION)
        registerReceiver(updateReceiver, filter)
        filter = IntentFilter(MITEE_DOWNLOAD_PROGRESS_APP_ACTION)
        registerReceiver(downloadProgressReceiver, filter)
    }

    open fun startConnection() {
        // The || short-circuits, so isBleSupported is only read on non-TV devices.
        if (DeviceTypeChecker.isTvDevice() || MiteeTVGuardBinder.isBleSupported) {
            initBleServer(applicationContext)
            initBle()
        }
    }

    open fun initBle() {
        // The code is generated off the main thread, and the device check and isBleSupported are
        // evaluated again here.
        ThreadUtils.post {
            val bleCode = generateBleCode(
                applicationContext,
                DeviceTypeChecker.isTvDevice() || MiteeTVGuardBinder.isBleSupported,
                statusListener
            )
            // An empty or null result only skips the log; nothing else here reacts to it.
            if (!TextUtils.isEmpty(bleCode)) {
                Log.d("hui", "create bleCode:$bleCode")
            }
        }
    }

    /**
     * Overridable reset hook, used by showConnectedState and onNewIntent.
     */
    open fun refreshConnection() {
        resetStatus()
    }

    /**
     * The state the guide opens in: waiting for a phone, with the BLE code.
     */
    open fun showConnectedState() = refreshConnection()

    /**
     * Reads and writes the same value as status.
     */
    var statusCode: Int?
        get() = status
        set(value) {
            status = value
        }

    fun netWorkLayout() = networkLayout

    /**
     * The callback the BLE setup reports to.
     */
    fun deviceInfo(): ConnectStatusCallback = statusListener

    /**
     * A network that is up needs no guide on the next boot.
     */
    fun setNetworkFlag(available: Boolean) {
        // Passing false does nothing.
        if (available) NetworkUtils2.startAutoConnect(baseContext)
    }

    fun startCssPage(bleCode: String?) = updateVersionText(bleCode)

    /**
     * The guard's channel, which decides where the guide leads.
     */
    fun channel() = MiteeTVGuardBinder.getConfig("guard_channel")

    fun closeGuide() = finish()

    private fun updateMiiteeId() {
        // Null when there is no IM user info, and it is passed on as null.
        val miiteeId: String? = UserManager.getImUserInfo()?.miitee_id
        Log.d(TAG, "miiteeId:=$miiteeId:")
        setMiiteeId(miiteeId)
    }

    /**
     * Views are found first because showConnectedState and later callbacks use them. fromSource is
     * parsed before any successRunnable can run, and every registration made here is undone in
     * onDestroy.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        networkLayout = findViewById(R.id.tv_container)
        versionView = findViewById(R.id.version_view)
        ConnectionObservable.addListener(connectListener)
        Log.d(TAG, "onCreate")
        parseIntent()
        startConnection()
        showConnectedState()
        registerReceivers()
        EventBus.getDefault().register(this)
    }

    private fun parseIntent() {
        // A missing bundle or a missing "from" key leaves fromSource null.
        val bundle = intent.getBundleExtra("bundle")
        fromSource = bundle?.getString("from")
    }


    /**
     * Removing all four Runnables stops delayed steps from touching a finished activity;
     * connectJob ends with lifecycleScope.
     */
    override fun onDestroy() {
        super.onDestroy()
        networkLayout?.releaseCurrentFragment()
        EventBus.getDefault().unregister(this)
        ConnectionObservable.removeListener(connectListener)
        ThreadUtils2.remove(dialogRunnable)
        ThreadUtils2.remove(successRunnable)
        ThreadUtils2.remove(checkUpdateRunnable)
        ThreadUtils2.remove(deviceSettingRunnable)
        unregisterReceiver(updateReceiver)
        unregisterReceiver(downloadProgressReceiver)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Log.d(TAG, "onNewIntent")
        // setIntent is needed so that parseIntent reads the new extras; the guide then goes back
        // to the waiting screen without being recreated.
        setIntent(intent)
        parseIntent()
        refreshConnection()
    }

    override fun onPause() {
        super.onPause()
        VersionUtils.release()
        // BleState.isActive is true only between onResume and onPause, and VersionUtils is
        // initialised and released on the same pair of callbacks.
        BleState.isActive = false
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume")
        VersionUtils.init(this)
        BleState.isActive = true
    }

    /**
     * Delivered on the main thread, and only between the register call in onCreate and the
     * unregister call in onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAccountChangeEvent(event: AccountChangeEvent) {
        Log.d(TAG, "onAccountChangeEvent : $event")
        updateMiiteeId()
    }

    /**
     * The two action strings are the receivers' filters, and UPDATE_APP_STATUS names the boolean
     * extra that updateReceiver reads.
     */
    companion object {
        private const val TAG = "HUI1"
        private const val MITEE_UPDATE_APP_ACTION = "miitee.update.app.action"
        private const val MITEE_DOWNLOAD_PROGRESS_APP_ACTION = "miitee.download.progress.app.action"
        private const val UPDATE_APP_STATUS = "canDownload"
    }

}
