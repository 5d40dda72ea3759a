/*
 * Builds a developer diagnostics screen for the TV app that shows build, account, display, device
 * and codec details and offers buttons for server and DLNA renderer config dialogs, the log
 * viewer, system settings, an ADB toggle, the version label size and a manual IM init. Everything
 * is set up once in initView from onCreate. The user info and audio text are rebuilt whenever an
 * account change or IM init success event arrives on the EventBus, or when the audio device list
 * changes. The ADB toggle round-trips through the guard binder: the click sends the new state,
 * then re-reads it a second later.
 */
package com.selsarix.mitee.tv.backdoor

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.media.MediaCodecList
import android.opengl.GLES10
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.View.OnFocusChangeListener
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import com.selsarix.mitee.AppInfo
import com.selsarix.mitee.component.ButtonStyler
import com.selsarix.mitee.tv.MiteeTVApp
import com.selsarix.mitee.tv.MqttStatus
import com.selsarix.mitee.tv.R
import com.selsarix.mitee.tv.audio.AudioInputManager
import com.selsarix.mitee.tv.did.DeviceIdHelper
import com.selsarix.mitee.tv.event.RequestImInitEvent
import com.selsarix.mitee.tv.event.TVImInitSuccessEvent
import com.selsarix.mitee.tv.guard.MiteeTVGuardBinder
import com.selsarix.mitee.tv.utils.UI
import com.selsarix.mitee.tv.utils.getSystemProperty
import com.selsarix.mitee.tv.view.TvVersionTextView
import com.selsarix.mitee.user.MiteeUserInfo
import com.selsarix.mitee.user.UserManager
import com.selsarix.mitee.user.event.AccountChangeEvent
import com.selsarix.mitee.user.utils.PrefsUtils

import java.util.Date

import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.egl.EGLDisplay
import javax.microedition.khronos.egl.EGLSurface

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Activity whose views are bound lazily through UI.bindView; miteeUserInfo is instead assigned in
 * initView, and onCreate registers for events only after that, so the subscribers never touch it
 * unassigned.
 */
class TVBackdoorActivity : AppCompatActivity() {
    val audioInfoView: TextView? by UI.bindView(this, R.id.audioInfo)
    val backButton: View? by UI.bindView(this, R.id.back)
    val switchServerButton: Button? by UI.bindView(this, R.id.switch_server_btn)
    val switchDlnaDmrButton: Button? by UI.bindView(this, R.id.switch_dlna_dmr_btn)
    val versionSizeButton: Button? by UI.bindView(this, R.id.version_size)
    val adbSwitchButton: Button? by UI.bindView(this, R.id.switch_adb_btn)
    val startImInitButton: Button? by UI.bindView(this, R.id.start_init_im)

    private var serverConfigDialog: TVServerConfigDialog? = null
    private var dlnaDmrConfigDialog: DlnaDmrConfigDialog? = null

    private var audioManager: AudioManager? = null
    /**
     * Last ADB state read from the guard, kept as the string "1" or "0"; the click handler flips
     * it and refreshAdbState overwrites it.
     */
    private var adbState = "0"; // 关闭 ADB
    private val adbOnValue = "1"
    private val adbOffValue = "0"
    /**
     * Version label size, loaded from prefs in initView; the button only toggles it between 1 and
     * 2.
     */
    var versionSize = 2
        private set

    // 打印音频信息
    private fun describeAudioDevices(): String {
        var desc = ""
        // Device enumeration needs API 23 (M); on older systems a fixed failure line is returned
        // instead. If audioManager is still null, the result is an empty string rather than the
        // failure line.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val deviceInfoArray = audioManager?.getDevices(AudioManager.GET_DEVICES_INPUTS or AudioManager.GET_DEVICES_OUTPUTS)
            Log.d(TAG, "audio device list : $deviceInfoArray")
            val sb = StringBuilder()
            deviceInfoArray?.forEach {
                sb.append("AudioDevice: ").append(it.productName)
                    .append(", isSink=").append(it.isSink)
                    .append(", isSource=").append(it.isSource)
                    .append(", type=").append(it.type)
                    .append("\n")
            }
            desc = sb.toString()
        } else {
            desc = "AudioDevice: Fail(low android version)\n"
        }
        return desc
    }

    // 打印硬件解码器信息
    fun getMediaCodec(): String? {
        // Keeps only decoders that the player library's CodecUtils does not class as software,
        // joined by ", ". No matches give an empty string, never null, despite the nullable return
        // type.
        val codeList = MediaCodecList(MediaCodecList.REGULAR_CODECS)
        val decodecList = codeList.codecInfos
        val mediaCdcByTypes : MutableList<String> = ArrayList()
        decodecList.forEach {
            // 只输出解码器
            if (!it.isEncoder && !com.shuyu.gsyvideoplayer.utils.CodecUtils.isSoftwareCodec(it.name)) {
                mediaCdcByTypes.add(it.name)
            }
        }

        return mediaCdcByTypes.joinToString(", ")
    }
    
    /**
     * Reads the GL max texture size by building a throwaway EGL setup: a default display, one RGB
     * pbuffer config, a 64x64 pbuffer surface and a GL ES 1 context (client version 1). It runs on
     * whatever thread calls it; updateUserInfo calls it on every refresh.
     */
    fun getMaxTextureSize(): Int {
        val egl = EGLContext.getEGL() as EGL10
        val display: EGLDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY)
        val version = IntArray(2)
        egl.eglInitialize(display, version)
        val configAttrs = intArrayOf(
            EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RGB_BUFFER,
            EGL10.EGL_LEVEL, 0,
            EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
            EGL10.EGL_NONE
        )
        val configs = arrayOfNulls<EGLConfig>(1)
        val numConfig = IntArray(1)
        // Only the first matching config is requested; numConfig is not checked, so configs[0] is
        // used as returned.
        egl.eglChooseConfig(display, configAttrs, configs, configs.size, numConfig)

        val config: EGLConfig? = configs[0]
        val surfAttrs = intArrayOf(
            EGL10.EGL_WIDTH, 64,
            EGL10.EGL_HEIGHT, 64,
            EGL10.EGL_NONE
        )
        val surface: EGLSurface = egl.eglCreatePbufferSurface(display, config, surfAttrs)
        val EGL_CONTEXT_CLIENT_VERSION = 0x3098
        val ctxAttrs = intArrayOf(EGL_CONTEXT_CLIENT_VERSION, 1, EGL10.EGL_NONE)
        val context: EGLContext = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, ctxAttrs)
        // The context must be current for glGetIntegerv to report anything; it is unbound again
        // before the surface and context are destroyed and the display terminated.
        egl.eglMakeCurrent(display, surface, surface, context)
        val maxSize = IntArray(1)
        val GL_MAX_TEXTURE_SIZE = 0x0D33
        GLES10.glGetIntegerv(GL_MAX_TEXTURE_SIZE, maxSize, 0)
        egl.eglMakeCurrent(
            display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT
        )
        egl.eglDestroySurface(display, surface)
        egl.eglDestroyContext(display, context)
        egl.eglTerminate(display)
        return maxSize[0]
    }

    private fun refreshAdbState() {
        // Asks the guard service for the ADB state with a "getAdb" request and expects a map that
        // may carry "adb_state".
        val retMap = MiteeTVGuardBinder.invokeGuard(mapOf("getAdb" to ""))
        Log.d(TAG, "getAdb ret=$retMap")

        // 只有拿到结果且结果不含 adb_state 时才隐藏开关
        if (retMap?.isEmpty() == true || retMap?.containsKey("adb_state") == false) {
            adbSwitchButton?.visibility = View.GONE
        }

        // A null result, which does not hide the button, or a missing key both fall back to "0",
        // so the label then reads off.
        adbState = retMap?.get("adb_state") ?: adbOffValue;
        adbSwitchButton?.text = if (adbState == adbOnValue) "ADB ：开" else "ADB : 关"
    }

    /**
     * 更新音频设备相关的信息
    */
    private fun updateAudioInfo() {
        // Rebuilds the audio device and hardware decoder text together; both the initial call and
        // every audio device callback come through here.
        com.selsarix.miitee.util.UI.uiLaunch(lifecycleScope) {
            var audioDescription = describeAudioDevices()
            audioDescription += "mediaCodec=${getMediaCodec()}\n"
            audioInfoView?.setText(audioDescription)
        }
    }

    /**
     * Assigned in initView before updateUserInfo runs; any earlier access would throw.
     */
    lateinit var miteeUserInfo: TextView

    /**
     * 更新用户信息
     */
    @SuppressLint("SetTextI18n")
    private fun updateUserInfo() {
        // Collects app version, MQTT/IM status, account ids and timestamps, build fields, guard
        // info, display metrics, heap properties, MAC addresses and max texture size into one text
        // block. It makes two guard binder calls and an EGL query each time, so every account or
        // IM event pays that cost.
        val imUserInfo = UserManager.imUserInfo()
        val detail = StringBuilder()
        detail.append("versionName: ").append(AppInfo.versionName()).append(", ")
            .append("versionCode=").append(AppInfo.versionCode()).append(", ")
            .append("buildDate=").append(AppInfo.buildDate()).append("\n")

        detail.append("mqttConnected: ").append(MqttStatus.isConnected()).append(",\t")
            .append("imLogin: ").append(MiteeTVApp.isImLoggedIn())
            .appendLine()

        detail.append("miiteeID: ").append(UserManager.imUserInfo()?.miitee_id)
            .appendLine()
        // The last update stamp is formatted as milliseconds and defaults to 0, which prints the
        // epoch.
        detail.append("update_time: ").append(MiteeUserInfo.sdf.format(Date(imUserInfo?.xLastUpdateTimeStamp
            ?: 0L))).appendLine()
        detail.append("expire_time: ")
            .append(MiteeUserInfo.sdf.format(Date((imUserInfo?.miitee_id_expire ?: 0L) * 1000)))
            .append("current_sys_time: ")
            .append(MiteeUserInfo.sdf.format(Date(System.currentTimeMillis()))).appendLine()

        val token = UserManager.miteeUserInfo()?.access_token
        detail.append("token: ").append(token).appendLine()
        detail.append("uid: ").append(imUserInfo?.uid).appendLine()
        detail.append("imUid: ").append(imUserInfo?.imUid).appendLine()
        detail.append("rtcUid: ").append(imUserInfo?.rtcUid).appendLine()
        detail.append("brand: ").append(Build.BRAND).append(", ")
            .append("model: ").append(Build.MODEL).append(", ")
            .append("sdk: ").append(Build.VERSION.CODENAME).append(", ")
            .append("name: ").append(Build.VERSION.CODENAME).append(", ")
            .append("publishMode=").append(AppInfo.publishMode()).append(", ")
            .append("isDebug=").append(AppInfo.isDebug).appendLine()

        detail.append("guard info: ")
            .append("version=").append(MiteeTVGuardBinder.getGuardVersion() ?: "null").append(", ")
            .append("channel=").append(MiteeTVGuardBinder.getGuardConfig(this, "guard_channel") ?: "null")
            .appendLine()
            .append(", ")
            .append("trtc_audio_quality=").append(MiteeTVGuardBinder.getGuardConfig(this, "trtc_audio_quality") ?: "null")
            .appendLine()

        // 显示信息
        val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val dm = DisplayMetrics()
        wm.defaultDisplay.getMetrics(dm)
        val width: Int = dm.widthPixels // 手机屏幕的宽
        val height: Int = dm.heightPixels // 屏幕高
        val density: Float = dm.density // 屏幕密度因子
        val densityDpi: Int = dm.densityDpi //屏幕像素密度
        val screenWidth = (width / density).toInt() // 屏幕宽(dp)
        val screenHeight = (height / density).toInt() // 屏幕高(dp)
        var target = ""
        // Exact float match against the standard density buckets; density 2.0 gives "xhdpi", while
        // a value such as 1.3125 gives "errordpi". With 1920x1080 px at density 2.0 the dp size
        // shown is 960x540.
        when (density) {
            0.75f -> target = "ldpi"
            1.0f -> target = "mdpi"
            1.5f -> target = "hdpi"
            2.0f -> target = "xhdpi"
            3.0f -> target = "xxhdpi"
            4.0f -> target = "xxxhdpi"
            else -> target = "errordpi"
        }
        detail.append("densityDpi: ").append(densityDpi).append(", ")
            .append(width).append("x").append(height).append("(px), ")
            .append(screenWidth).append("x").append(screenHeight).append("(dp)\n")
            .append("density=").append(density).append(", ").append("target=").append(target)
            .appendLine()
            .append("heapsize=" + getSystemProperty("dalvik.vm.heapsize", "") + ", "
                + "heapsize-x64=" + getSystemProperty("dalvik.vm.heapsize-x64", ""))
            .appendLine()
        // The Bluetooth MAC is appended only when the guard returns a map containing
        // "bluetoothMAC"; otherwise the line starts directly with macNetwork.
        val retMap = MiteeTVGuardBinder.invokeGuard(mapOf("getDeviceInfo" to ""))
        if (retMap != null && retMap.containsKey("bluetoothMAC")) {
            detail.append("macBluetooth: ").append(retMap["bluetoothMAC"]).append(", ")
        }
        detail.append("macNetwork: ").append(DeviceIdHelper.getMacNetwork()).append(", ")
            .append("macAddr: ").append(DeviceIdHelper.getMacAddress()).append(", ")
            .append("macWifiMgr: ").append(DeviceIdHelper.getMacWifiMgr(applicationContext))
            .appendLine()
        val textureSize: Int = getMaxTextureSize()
        detail.append("maxTextureSize=${textureSize}x$textureSize")

        miteeUserInfo.setText(detail.toString())
        // 日志中不输出 token
        val shownText = miteeUserInfo.getText()
        // The text is read back from the view and every occurrence of the token is replaced with
        // "***" before logging; a null or empty token logs the text unchanged.
        Log.d(TAG, "miteeUserInfo=" + if (token.isNullOrEmpty()) shownText else shownText.toString().replace(token, "***"))
    }

    /**
     * Wires every button and fills the info views; it runs before the EventBus and audio callback
     * registration in onCreate.
     */
    private fun initView() {
        backButton?.setOnClickListener { finish() }
        switchServerButton!!.let(::setupFocusButton)
        switchServerButton?.requestFocus()
        switchServerButton?.setOnClickListener {
            // Each dialog is created once and reused; the isAdded check stops a second show while
            // it is already attached.
            if (serverConfigDialog == null) {
                serverConfigDialog = TVServerConfigDialog()
            }
            if (serverConfigDialog?.isAdded == true) {
                return@setOnClickListener
            }
            serverConfigDialog?.show(supportFragmentManager, "serverConfig")
        }
        switchDlnaDmrButton!!.let(::setupFocusButton)
        switchDlnaDmrButton?.setOnClickListener {
            if (dlnaDmrConfigDialog == null) {
                dlnaDmrConfigDialog = DlnaDmrConfigDialog()
            }
            if (dlnaDmrConfigDialog?.isAdded == true) {
                return@setOnClickListener
            }
            dlnaDmrConfigDialog?.show(supportFragmentManager, "dlnaDmrConfig")
        }
        // Must be assigned before updateUserInfo below, which writes into it.
        miteeUserInfo = findViewById(R.id.miteeUserInfo)
        miteeUserInfo.setOnTouchListener { _, _ -> false }
        // 更新用户信息
        updateUserInfo()
        // 音频信息
        updateAudioInfo()
        val logManagerBtn = findViewById<Button>(R.id.log_manager_btn)
        setupFocusButton(logManagerBtn)
        logManagerBtn.setOnClickListener {
            try {
                // Implicit intent restricted to this app's own package with the "miitee.log"
                // action; a failure such as no matching activity is only printed.
                startActivity(Intent().apply {
                    setPackage(this@TVBackdoorActivity.packageName)
                    action = "miitee.log"
                })
            } catch (ignore: Exception) {
                ignore.printStackTrace()
            }
        }
        val startSettingBtn = findViewById<Button>(R.id.start_setting_btn)
        setupFocusButton(startSettingBtn)
        startSettingBtn.setOnClickListener {
            try {
                startActivity(Intent().apply {
                    action = "android.settings.SETTINGS"
                })
            } catch (ignore: Exception) {
                ignore.printStackTrace()
            }
        }

        // ADB 开关
        if (!MiteeTVGuardBinder.isGuardAvailable()) {
            // The button is hidden without a guard, but the listener and refreshAdbState below
            // still run.
            adbSwitchButton?.visibility = View.GONE
        }
        adbSwitchButton!!.let(::setupFocusButton)
        adbSwitchButton?.setOnClickListener {
            // Sends the opposite of the last known state, so "1" sends "0" and anything else sends
            // "1".
            val toState = if (adbState == adbOnValue) adbOffValue else adbOnValue
            Log.d(TAG, "set adb to_state: $toState")
            MiteeTVGuardBinder.invokeGuard(mapOf("setAdb" to toState))
            // Waits one second off the main thread so the guard can apply the change, then
            // re-reads the real state on Main instead of trusting the sent value.
            lifecycleScope.launch(Dispatchers.IO) {
                delay(1000)
                lifecycleScope.launch(Dispatchers.Main) {
                    refreshAdbState()
                }
            }
        }
        refreshAdbState()

        // 切换 版本号字体大小
        versionSize = PrefsUtils.getInt(this, "key_version_size", 2)
        if (versionSizeButton != null) {
            versionSizeButton?.text = "版本号文字: " + TvVersionTextView.getSizeLabel(versionSize)
            versionSizeButton!!.setOnClickListener {
                // Toggles between 1 and 2 and persists at once; a stored value such as 3 becomes 1
                // on the first click.
                versionSize = if (versionSize == 1) 2 else 1
                PrefsUtils.putInt(this, "key_version_size", versionSize)
                versionSizeButton?.text = "版本号文字: " + TvVersionTextView.getSizeLabel(versionSize)
            }
            versionSizeButton!!.let(::setupFocusButton)
        }

        // 初始化IM
        startImInitButton!!.let(::setupFocusButton)
        // Shown only while IM is not logged in; onImInitEvent re-evaluates this after an init
        // succeeds.
        startImInitButton?.visibility = if (!MiteeTVApp.isImLoggedIn()) View.VISIBLE else View.GONE
        startImInitButton?.setOnClickListener {
            Log.d(TAG, "develop click startInitImBtn, send RequestImInitEvent")
            EventBus.getDefault().post(RequestImInitEvent())
        }
    }

    /**
     * Delivered on the main thread, so the view writes in updateUserInfo are done on the UI
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAccountChangeEvent(event: AccountChangeEvent) {
        Log.d(TAG, "onAccountChangeEvent : $event")
        updateUserInfo()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tv_backdoor_activity)
        initView()
        // Registration comes after initView so events cannot reach updateUserInfo before
        // miteeUserInfo exists; the audio callback is registered after audioManager is obtained,
        // for the same reason.
        EventBus.getDefault().register(this@TVBackdoorActivity)
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            audioManager?.registerAudioDeviceCallback(audioDeviceCallback, null)
        }
        AudioInputManager.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the registrations made in onCreate, under the same API level guard for the audio
        // callback.
        EventBus.getDefault().unregister(this@TVBackdoorActivity)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            audioManager?.unregisterAudioDeviceCallback(audioDeviceCallback)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onImInitEvent(event: TVImInitSuccessEvent) {
        Log.d(TAG, "TVImInitSuccessEvent : $event")
        // Hides the manual init button once IM reports logged in, then refreshes the info text.
        startImInitButton?.visibility = if (!MiteeTVApp.isImLoggedIn()) View.VISIBLE else View.GONE
        updateUserInfo()
    }

    val TAG = "MiteeTV"

    /**
     * Applies the shared button style, then swaps the background on focus so D-pad navigation
     * shows which button is selected.
     */
    private fun setupFocusButton(btn : Button) {
        ButtonStyler.applyStyle(btn)
        btn.onFocusChangeListener =
            OnFocusChangeListener { v: View, hasFocus: Boolean ->
                applyFocusButtonFocusStyle(
                    btn,
                    v,
                    hasFocus
                )
            }
    }

    private fun applyFocusButtonFocusStyle(
        btn: Button,
        v: View,
        hasFocus: Boolean
    ) {
        // Text stays white in both states; only the background color tells focused from unfocused.
        if (hasFocus) {
            btn.setTextColor(Color.WHITE)
            btn.setBackgroundColor(Color.parseColor("#6680ff"))
        } else {
            btn.setTextColor(Color.WHITE)
            btn.setBackgroundColor(Color.parseColor("#33000000"))
        }
    }

    /**
     * Either device list change rebuilds the whole audio text; runOnUiThread keeps the view update
     * on the UI thread whatever thread delivers the callback.
     */
    private val audioDeviceCallback: AudioDeviceCallback = object : AudioDeviceCallback() {
        override fun onAudioDevicesAdded(addedDevices: Array<AudioDeviceInfo>?) {
            Log.d(TAG, "onAudioDevicesAdded")
            runOnUiThread {
                updateAudioInfo()
            }
        }

        override fun onAudioDevicesRemoved(removedDevices: Array<AudioDeviceInfo>?) {
            Log.d(TAG, "onAudioDevicesRemoved")
            runOnUiThread {
                updateAudioInfo()
            }
        }
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent().apply {
                setClass(context, TVBackdoorActivity::class.java)

                // Starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK, so it is added only in that case.
                if (context !is Activity) {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }

            // A failure to start is printed and otherwise ignored, so callers get no signal.
            try {
                context.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
