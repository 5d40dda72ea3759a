/*
 * Builds a TV settings screen with three focusable buttons (network detection, system settings,
 * help center), a back button, and a text view showing the user's ID. initView styles each button,
 * gives each its own CCFocusDrawable, and wires focus listeners that recolor the drawable and
 * start or stop it through applyFocusState. refreshMiteeId gathers user, MQTT and IM state on the
 * IO dispatcher, then switches to the main dispatcher to set the text. VersionUtils is paused and
 * resumed in step with the activity's own pause and resume.
 */
package com.selsarix.mitee.tv.net

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.selsarix.mitee.VersionUtils
import com.selsarix.mitee.component.BaseTVActivity
import com.selsarix.mitee.component.ButtonStyler
import com.selsarix.mitee.component.CCFocusDrawable
import com.selsarix.mitee.http.utils.HttpConfig
import com.selsarix.mitee.tv.MiiteeTVAboutActivity
import com.selsarix.mitee.tv.MiteeTVApp
import com.selsarix.mitee.tv.MqttStatus
import com.selsarix.mitee.tv.R
import com.selsarix.mitee.tv.utils.TvUtils
import com.selsarix.mitee.tv.utils.UI
import com.selsarix.mitee.user.UserManager
import com.selsarix.miitee.util.UI as UtilUI
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MiiteeTVSettingsActivity : BaseTVActivity() {

    companion object

    /**
     * Looked up lazily on first access, so it must not be read before setContentView in onCreate
     * has run.
     */
    private val miteeId by UI.lazyFindView<TextView>(this, R.id.miitee_id)

    /**
     * Colors use #AARRGGBB: alpha 0x1a is about 10% white for the idle fill, and the focused
     * fill's 0x33 is about 20%.
     */
    private val bgColor = Color.parseColor("#1affffff")
    private val focusBgColor = Color.parseColor("#33ffffff")
    private var focusBorderColor = Color.parseColor("#FFFFFF")
    private var borderColor = Color.parseColor("#212226")

    private val TAG = "MiteeTV"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        VersionUtils.onPause()
    }

    override fun onResume() {
        super.onResume()
        VersionUtils.onResume(this)
    }

    override fun onStop() {
        super.onStop()
    }

    private fun initView() {

        val startNetDetectionTv = findViewById<TextView>(R.id.start_net_detection_tv)
        ButtonStyler.style(startNetDetectionTv)

        val systemSettingsTv = findViewById<TextView>(R.id.system_settings_tv)
        ButtonStyler.style(systemSettingsTv)

        val helpCenterTv = findViewById<TextView>(R.id.help_center_tv)
        ButtonStyler.style(helpCenterTv)

        val backBtn = findViewById<TextView>(R.id.back)
        ButtonStyler.style(backBtn)
        // The back button is shown only on devices TvUtils reports as TV; elsewhere it is GONE and
        // takes no space.
        backBtn.setVisibility(if (TvUtils.isTvDevice()) View.VISIBLE else View.GONE)

        startNetDetectionTv.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        systemSettingsTv.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        helpCenterTv.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        // Each button needs its own drawable because applyFocusState mutates colors in place; one
        // shared drawable would recolor all three buttons at once.
        val startMD = createFocusDrawable()
        val systemSettingsMD = createFocusDrawable()
        val helpCenterMD = createFocusDrawable()
        startNetDetectionTv.setBackground(startMD)
        systemSettingsTv.setBackground(systemSettingsMD)
        helpCenterTv.setBackground(helpCenterMD)

        startNetDetectionTv.setOnFocusChangeListener { v, hasFocus -> applyFocusState(startMD, hasFocus) }
        systemSettingsTv.setOnFocusChangeListener { v, hasFocus -> applyFocusState(systemSettingsMD, hasFocus) }
        helpCenterTv.setOnFocusChangeListener { v, hasFocus -> applyFocusState(helpCenterMD, hasFocus) }

        startNetDetectionTv.setOnClickListener {
            val intent = Intent(this, TVNetworkDetectionActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            this.startActivity(intent)
        }

        systemSettingsTv.setOnClickListener {
            val intent = Intent(Settings.ACTION_SETTINGS)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            this.startActivity(intent)
        }

        helpCenterTv.setOnClickListener {
            MiiteeTVAboutActivity.launch(this)
        }

        backBtn.setOnClickListener {
            finish()
        }

        // In non-release HTTP configs the ID is drawn red, so test builds are easy to tell apart
        // on screen.
        if(!HttpConfig.getInstance().isRelease) {
            miteeId?.setTextColor(Color.RED)
        }
        refreshMiteeId()

        // 初始化焦点
        startNetDetectionTv.post {
            // Running inside post defers the request until the view is attached and laid out, so
            // initial focus reliably lands on the detection button.
            startNetDetectionTv.requestFocus()
        }
    }

    private fun createFocusDrawable(): CCFocusDrawable {
        val md = CCFocusDrawable(this)
        md.setCornerRadius(UtilUI.dp(11f))
        md.setFocusScaleEnabled(true)
        md.setFillColor(bgColor)
        md.setBorderWidth(UtilUI.dp(2f))
        md.setBorderEnabled(true)
        md.setStrokeWidth(UtilUI.dp(1f))
        md.setBorderColor(borderColor)
        return md
    }

    /**
     * Both colors are switched together on every focus change, and the drawable animates only
     * while its button holds focus.
     */
    private fun applyFocusState(drawable: CCFocusDrawable, focused: Boolean) {
        drawable.setBorderColor(if (focused) focusBorderColor else borderColor)
        drawable.setFillColor(if (focused) focusBgColor else bgColor)
        if (focused) {
            drawable.start()
        } else {
            drawable.stop()
        }
    }

    private fun refreshMiteeId() {
        // The user, MQTT and IM lookups run off the main thread. The nested launch on Main is
        // needed because the view may only be touched there.
        lifecycleScope.launch(Dispatchers.IO) {
            val miiteeId = UserManager.getImUserInfo()?.miitee_id
            // A missing MqttStatus instance counts as not connected.
            val isMqttConnect = MqttStatus.instance?.isConnected() ?: false
            val isImInited = MiteeTVApp.isImInited()

            Log.d(TAG, "refreshMiteeId miiteeId=$miiteeId, isMqttConnect=$isMqttConnect, isImInited=$isImInited")
            lifecycleScope.launch(Dispatchers.Main) {
                miteeId?.let {
                    // The ID is shown only if MQTT is connected or IM is initialized. For example,
                    // with isMqttConnect=false and isImInited=true but a null miiteeId, an empty
                    // string is shown. If both flags are false, the view is blanked even when an
                    // ID exists.
                    val displayId = if (isMqttConnect || isImInited) {
                        miiteeId?:""
                    } else {
                        ""
                    }
                    it.text = displayId
                }
            }
        }
    }

}
