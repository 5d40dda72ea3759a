/*
 * Shows a one-line status string made of an optional BLE code, a device id, the version name, an
 * IP address and the network state, and starts TVBackdoorActivity after ten quick presses. init
 * sets colour, size and the touch listener, then builds the text; updateVersion rebuilds
 * networkText and rewrites the whole string in a coroutine started with UI.launch. The text size
 * is read from preferences at creation and again whenever the window regains focus.
 */
package com.selsarix.mitee.tv.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.selsarix.miitee.util.UI
import com.selsarix.mitee.AppConfig
import com.selsarix.mitee.ContextUtils
import com.selsarix.mitee.VersionUtils
import com.selsarix.mitee.http.utils.HttpConfig
import com.selsarix.mitee.http.utils.ThreadUtils2
import com.selsarix.mitee.tv.R
import com.selsarix.mitee.tv.backdoor.TVBackdoorActivity
import com.selsarix.mitee.tv.utils.DeviceIdentity
import com.selsarix.mitee.user.utils.PrefsUtils
import kotlinx.coroutines.GlobalScope
import kotlin.math.absoluteValue

class TvVersionTextView: AppCompatTextView {
    /**
     * When non-null, updateVersion puts the ble_code label and this value in front of the text;
     * setting null drops that prefix.
     */
    private var bleCode: String? = null

    fun setBleCode(code: String?) {
        bleCode = code
        updateVersion()
    }

    /**
     * Cached connection label, rebuilt by updateNetworkText and only read when updateVersion
     * builds the text.
     */
    private var networkText: String? = null
    /**
     * Presses counted by the touch listener; clickResetTask sets it back to 0 one second after the
     * latest press.
     */
    private var clickCount = 0
    private val clickResetTask = object : Runnable {
        override fun run() {
            clickCount = 0
            ThreadUtils2.removeCallbacks(this)
        }
    }

    constructor(context: Context): super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int): super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        // Red text marks a non-release HttpConfig.
        if (!HttpConfig.get().isRelease()) {
            setTextColor(Color.RED)
        }

        updateTextSize()
        updateNetworkText()
        setOnTouchListener(touchListener)
        updateVersion()
    }

    /**
     * 当窗口获得焦点时更新字体大小
     */
    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        Log.d("jdoe", "onWindowFocusChanged, hasWindowFocus=$hasWindowFocus");
        super.onWindowFocusChanged(hasWindowFocus)
        if (hasWindowFocus) {
            updateTextSize()
        }
    }

    private fun updateNetworkText() {
        if (ContextUtils.isNetworkConnected(context.applicationContext)) {
            if (ContextUtils.isEthernet(context.applicationContext)) {
                networkText = context.getString(R.string.ethernet)
            } else {
                // 无线网络
                networkText = "WIFI: " + ContextUtils.getWifiIp(context.applicationContext)
            }
        } else {
            // 未连接
            networkText = context.getString(R.string.not_connect)
        }
    }

    private fun updateTextSize() {
        // Preference value 1 picks the small size; the default 2, or any other value, picks
        // defaultTextSize, matching getSizeLabel.
        val sizeType = PrefsUtils.getInt(context, "key_version_size", 2)
        setTextSize(if (sizeType == 1) smallTextSize else defaultTextSize)
    }

    fun updateVersion() {
        updateNetworkText()

        UI.launch(GlobalScope) {
            var did: String = DeviceIdentity.getDeviceId()
            // Ids longer than 12 characters become the absolute hash code as a decimal string, at
            // most 10 digits.
            if (did.length > 12) {
                did = did.hashCode().absoluteValue.toString()
            }

            // bleCode is read once when the coroutine runs, so a later setBleCode call starts its
            // own refresh.
            val code = bleCode
            if (code == null) {
                setText(
                    "DID:" + did
                            + "  VER:" + VersionUtils.getVersionName()
                            + "  IP:" + ContextUtils.getIpAddress(context)
                            + "  " + networkText
                            + " "
                )
            } else {
                setText(
                    context.getString(R.string.ble_code) + ":" + code
                            + "  DID:" + did
                            + "  VER:" + VersionUtils.getVersionName()
                            + "  IP:" + ContextUtils.getIpAddress(context)
                            + "  " + networkText
                            + " "
                )
            }
        }
    }

    /**
     * Only networkText is rebuilt here; the shown string keeps the old state until updateVersion
     * runs again.
     */
    fun onNetConnectChanged() {
        UI.launch(GlobalScope) {
            updateNetworkText()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private val touchListener = View.OnTouchListener { v, event ->
        Log.d("Mitee", "verion text onTouch, action=${event.action}");
        // Only ACTION_DOWN counts, so ten presses each within 1000 ms of the previous one reach
        // the threshold; the count is not cleared then, so each further quick press starts the
        // activity again.
        if (event.action == MotionEvent.ACTION_DOWN) {
            Log.d("Mitee", "verion text onTouchUp : clickCount=$clickCount");
            clickCount += 1
            if (clickCount >= 10) {
                TVBackdoorActivity.start(context)
            }
            // Removing before posting restarts the one-second window on each press instead of
            // stacking resets.
            ThreadUtils2.removeCallbacks(clickResetTask)
            ThreadUtils2.postDelayed(1000L, clickResetTask)
        }
        false
    }

    companion object {
        /**
         * Computed once when the class loads; large screens get 10 instead of 6 for the default
         * size.
         */
        private val smallTextSize = UI.dp(4f)
        private val defaultTextSize =
            if (AppConfig.isLargeScreen()) UI.dp(10f) else UI.dp(6f)

        fun getSizeLabel(sizeType: Int): String {
            return if (sizeType == 1) "小号" else "默认"
        }
    }
}
