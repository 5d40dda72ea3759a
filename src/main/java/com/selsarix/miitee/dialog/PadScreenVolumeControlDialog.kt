/*
 * Shows a pad-style dialog that reads and changes a paired screen's voice volume, media volume and
 * mic state through that screen's shadow on a device service. initView reads the arguments stored
 * by newInstance and calls refreshData, which fetches the shadow on an IO coroutine and hands it
 * to updateUI. updateUI writes the values to the controls on the main thread.
 * ScreenShadowUpdateEvent posts for the same screen uid also go to updateUI. User changes to the
 * bars or mute switch become ShadowMessages that reportShadow sends. Clicking the card removes the
 * screen member from the activity and closes the dialog.
 */
package com.selsarix.miitee.dialog

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.CompoundButton
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.selsarix.miitee.R
import com.selsarix.miitee.event.ScreenShadowUpdateEvent
import com.selsarix.miitee.meeting.v2.ShadowMessages
import com.selsarix.miitee.util.UI
import com.selsarix.mitee.http.ApiFactory
import com.selsarix.mitee.http.HttpConfig
import com.selsarix.mitee.http.data.device.ScreenShadowData
import com.selsarix.mitee.http.method.device.IServiceApi
import com.selsarix.mitee.user.UserManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PadScreenVolumeControlDialog : VolumeControlDialog() {


    companion object Factory {
        /**
         * Blank strings and null coordinates are left out of the bundle, so the readers fall back
         * to their defaults: "" in initView and -1 in onCreate. activityId and screenMemberId are
         * always stored.
         */
        fun newInstance(
            from: String?,
            deviceName: String?,
            screenUid: String?,
            screenIMUid: String?,
            middleX: Int?,
            middleY: Int?,
            activityId: String,
            screenMemberId: Int
        ): PadScreenVolumeControlDialog {
            val dialog = PadScreenVolumeControlDialog()
            val bundle = Bundle()
            if (!from.isNullOrBlank()) bundle.putString("from", from)
            if (!deviceName.isNullOrBlank()) bundle.putString("deviceName", deviceName)
            if (!screenUid.isNullOrBlank()) bundle.putString("screen_uid", screenUid)
            if (!screenIMUid.isNullOrBlank()) bundle.putString("screen_im_uid", screenIMUid)
            if (middleX != null) bundle.putInt("middleX", middleX)
            if (middleY != null) bundle.putInt("middleY", middleY)
            bundle.putString("activity_id", activityId)
            bundle.putInt("screen_member_id", screenMemberId)
            dialog.arguments = bundle
            return dialog
        }

    }

    /**
     * Holds the _delta flag that updateUI received when it last applied a mic state;
     * handleSwitchCheckedChange only logs it.
     */
    private var delta = false
    /**
     * Invoked on every onDismiss, whether the dialog was cancelled, dismissed after a kickout or
     * closed another way.
     */
    private var dismissCallback: (() -> Any)? = null
    private var screenUid: String? = null
    /**
     * A value of -1 (set in onCreate when the argument is absent) means there is no anchor point,
     * and updateWindowLayout then keeps its default for that axis.
     */
    private var middleX: Int? = null
    private var middleY: Int? = null
    private var activityId: String? = null
    private var screenMemberId: Int = -1

    /**
     * Scale between a bar fraction and the screen's voice volume; updateUI replaces it with
     * voice_vol_max when a report carries voice_vol, or 100 otherwise.
     */
    private var maxVoiceVol = 100
    /**
     * Scale for media volume, updated from media_vol_max; while it is not above zero, neither bar
     * change is reported.
     */
    private var maxMediaVol = 100f
    private var speakerGroup: Group? = null
    /**
     * Other classes cannot reassign this group; here only its visibility is changed, by
     * support_speaker.
     */
    protected var speakerGroupView: Group? = null
        private set
    private var hiddenGroup:Group? = null


    private var tag = "MiteeVolume"


    private val checkedListener = CheckedChangeListener()

    private var rootView: View? = null



    /**
     * A single instance is kept in checkedListener so that the same listener can be detached and
     * reattached around changes the code makes to the switch itself.
     */
    private inner class CheckedChangeListener : CompoundButton.OnCheckedChangeListener {

        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            handleSwitchCheckedChange(isChecked)
        }

    }

    private fun refreshData() {
        // Detach the mute listener so the isChecked set from the fetched state is not reported
        // back to the screen; updateUI, or a request that applies no report, attaches it again.
        muteSwitch?.setOnCheckedChangeListener(null)
        screenUid?.let {
            // The bars stay disabled until a shadow report is applied or the request applies none.
            trtcVolumeBar?.isEnabled = false
            systemVolumeBar?.isEnabled = false
            // The fetch runs only when screenUid is non-null; the result is applied through
            // updateUI, which posts to the main thread.
            lifecycleScope.launch(Dispatchers.IO) {
                val apiService: IServiceApi = ApiFactory.create(
                    HttpConfig.DEVICE_SERVICE
                )
                val resp = apiService.getScreenShadow(
                    UserManager.currentUser()?.access_token,
                    it
                )
                // Set only when updateUI was given a report; updateUI then re-enables the controls
                // itself.
                var applied = false
                resp?.let {
                    // A report is applied only if the call succeeded, the raw shadow_reported
                    // string is non-empty and its parsed shadowReport exists.
                    if (resp.isSuccess() && resp.data != null
                        && !TextUtils.isEmpty(resp.data?.shadow_reported)
                        && resp.data?.shadowReport != null
                    ) {
                        var shadowReport: ScreenShadowData.ShadowReport? = null
                        try {
                            shadowReport = resp.data?.shadowReport
                            Log.d(tag, "get shadow data = $shadowReport")
                            shadowReport?.let {
                                // A non-numeric media_vol_max such as "abc" resets the scale to
                                // 100f instead of aborting the update.
                                if (!TextUtils.isEmpty(it.media_vol_max)) {
                                    try {
                                        maxMediaVol = it.media_vol_max.toFloat()
                                    } catch (e: Exception) {
                                        maxMediaVol = 100f
                                    }
                                }
                            }
                            updateUI(shadowReport, false)
                            applied = true
                        } catch (e: Exception) {
                            Log.d(tag, "get screen shadow e : $e")
                        }
                    } else {
                        Log.d(tag, "get screen shadow failed : $resp")
                    }
                }
                // On a null response, a failure or an exception, the controls are re-enabled
                // anyway so the user can still send changes.
                if (!applied) {
                    launch(Dispatchers.Main) {
                        muteSwitch?.setOnCheckedChangeListener(checkedListener)
                        trtcVolumeBar?.isEnabled = true
                        systemVolumeBar?.isEnabled = true
                    }
                }
            }
        }
    }

    /**
     * Hides the card at once, then calls kickoutMember off the UI thread. Only a successful
     * response dismisses the dialog; on failure the card stays hidden and the dialog stays open.
     */
    override fun onCardClicked() {
        UI.launchOnUi(lifecycleScope) {
            hideCard()
            UI.launchIn(this) {
                val httpService =
                    ApiFactory.create(HttpConfig.ACTIVITY_SERVICE)
                val resp = httpService.kickoutMember(
                    UserManager.currentUser().access_token,
                    activityId, screenMemberId
                )
                Log.d(tag, "kickoutMember, resp=$resp")
                if (resp != null && resp.isSuccess()) {
                    UI.launchOnUi(this) {
                        // The response can arrive after the dialog is hidden or detached, so
                        // removal and dismissal run only while it is still shown.
                        if (!isHidden && !isDetached) {
                            notifyRemoved()
                            dismissAllowingStateLoss()
                        }
                    }
                }
            }
        }
    }

    /**
     * The dialog is dismissed only while the fragment is still added, so no dismiss is made on a
     * removed fragment.
     */
    override fun onCancel(dialog: android.content.DialogInterface) {
        super.onCancel(dialog)
        Log.d(tag, "onCancel, isAdded=${isAdded}")
        if (isAdded) {
            dismissAllowingStateLoss()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, com.tencent.trtc.screenshare.R.style.DialogTheme_Sheet)
        // Guarded so that a second onCreate does not register twice; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        arguments?.apply {
            // Missing keys become -1, which updateWindowLayout treats as "no anchor".
            middleX = getInt("middleX", -1)
            middleY = getInt("middleY", -1)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onDismiss(dialog: android.content.DialogInterface) {
        super.onDismiss(dialog)
        Log.d(tag, "onDismiss")
        dismissCallback?.invoke()
    }

    /**
     * Delivered on a background thread; updateUI moves the control changes onto the main thread.
     * Events for other screens, or with an empty uid, are only logged.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: ScreenShadowUpdateEvent) {
        if (!TextUtils.isEmpty(event.data.uid) && TextUtils.equals(event.data.uid, screenUid)) {
            // The listener is detached only when a report exists, because updateUI returns early
            // on null and would never reattach it.
            if (event.data?.shadowReport != null) muteSwitch?.setOnCheckedChangeListener(null)
            updateUI(event.data?.shadowReport, true)
        } else {
            Log.d(tag, "recv uid not match")
        }
    }

    /**
     * Gravity TOP|START makes x and y offsets from the top-left corner. The dialog is centred on
     * middleX: middleX 500 with width 300 gives x 350. y sits 10dp below middleY, or uses
     * getVerticalOffset when there is no anchor.
     */
    override fun updateWindowLayout() {
        val window = dialog?.window
        val params = window?.attributes
        val width = getWindowWidth()
        params?.width = width
        params?.height = getWindowHeight()
        params?.gravity = Gravity.TOP or Gravity.START
        middleX?.let {
            if (it != -1) {
                params?.x = it - width / 2
            }
        }
        if (middleY != null && middleY != -1) {
            params?.y = middleY!! + UI.dp(10)
        } else {
            params?.y = getVerticalOffset()
        }
        Log.d(tag, "dialog x = ${params?.x} y =${params?.y}")
        window?.attributes = params
        window?.setBackgroundDrawableResource(com.tencent.trtc.screenshare.R.color.transparent)
        window?.setDimAmount(getDimAmount())
    }

    /**
     * Sends the message and only logs the result; it runs in lifecycleScope, so a pending report
     * is cancelled when the fragment's lifecycle ends.
     */
    private fun reportShadow(msg: String) {
        lifecycleScope.launch(Dispatchers.IO) {
            val apiService = ApiFactory.create(HttpConfig.DEVICE_SERVICE)
            val ret = apiService.reportShadowState(
                UserManager.currentUser()?.access_token, screenUid
                , msg
            )
            Log.d(tag, "report mic state ret = $ret")
        }
    }

    override fun isMobileLayout(): Boolean {
        return false
    }

    /**
     * Left empty here; the control state comes from the shadow through refreshData and onEvent.
     */
    override fun refreshVolumeState() {

    }

    /**
     * Turns the bar fraction into an absolute volume: percent 0.5 with maxVoiceVol 100 reports
     * voiceVol "50".
     */
    override fun onTrtcVolumeChanged(percent: Float) {
        if (maxMediaVol > 0.0f) {
            val voiceVol = (maxVoiceVol * percent).toInt()
            reportShadow(ShadowMessages.buildMessage(voiceVol = voiceVol.toString()))
        }
    }

    fun setDismissCallback(callback: (() -> Any)?) {
        dismissCallback = callback
    }

    override fun initView(view: View) {
        super.initView(view)
        this.rootView = view
        // When "from" is absent, getString returns "", which is blank, so the pair hint string is
        // shown; any other value is shown as given.
        subtitleView?.text = arguments?.getString("from", "").let {
            if (it != null && it.isBlank()) {
                getString(R.string.mitee_pair_screen_hint1)
            } else it
        }
        deviceNameView?.text = arguments?.getString("deviceName", "")
        screenUid = arguments?.getString("screen_uid", "")
        arguments?.getString("screen_im_uid", "")
        activityId = arguments?.getString("activity_id", "")
        // Falls back to -1 when the key or the whole arguments bundle is missing.
        screenMemberId = arguments?.getInt("screen_member_id", -1) ?: -1
        Log.e(tag, "screenUid >>> $screenUid, activityId=$activityId, screenMemberId=$screenMemberId")
        hiddenGroup = view.findViewById<Group>(R.id.hidden_group)
        hiddenGroup?.visibility = View.GONE
        // Must run after screenUid is read above, because refreshData fetches nothing without it.
        refreshData()
    }

    /**
     * A null report returns before anything is posted, leaving the listener and the bars as they
     * were.
     */
    private fun updateUI(shadowReport: ScreenShadowData.ShadowReport?, _delta: Boolean) {
        shadowReport ?: return
        Log.d(tag, "updateUI, $shadowReport,_delta =${_delta}")
        lifecycleScope.launch(Dispatchers.Main) {
            shadowReport.voice_vol?.let {
                maxVoiceVol = shadowReport.voice_vol_max?.toInt() ?: 100
                // The level is a fraction of voice_vol_max, capped at 1: voice_vol 30 with a max
                // of "60" gives 0.5, and 90 with the same max shows as full.
                trtcVolumeBar?.setProgress((it.toFloat() / maxVoiceVol).coerceAtMost(1f))
            }
            shadowReport.media_vol?.let {
                // Falls back to the current maxMediaVol when media_vol_max is missing or not a
                // number, and stores the result so onSystemVolumeChanged scales with the same max.
                val max_media_vol = shadowReport.media_vol_max?.toFloatOrNull() ?: maxMediaVol
                systemVolumeBar?.setProgress(
                    (it.toFloat() / max_media_vol.toFloat()).coerceAtMost(1f))
                maxMediaVol = max_media_vol
            }
            shadowReport.mic_state?.let { micState ->
                TextUtils.equals(micState, "1").let { isOpen ->
                    delta = _delta
                    muteSwitch?.isChecked = isOpen
                }
            }
            // A value of "1" shows both speaker groups and raises the bottom padding from 24dp to
            // 40dp to fit them.
            shadowReport.support_speaker?.let { supportSpeaker ->
                val shouldShow = TextUtils.equals(supportSpeaker, "1")
                speakerGroup?.visibility = if (shouldShow) View.VISIBLE else View.GONE
                speakerGroupView?.visibility = if (shouldShow) View.VISIBLE else View.GONE
                rootView?.setPadding(
                    UI.dp(24), UI.dp(24),
                    UI.dp(24), UI.dp(if (shouldShow) 40 else 24)
                )
            }
            // Reattached only after isChecked is set above, so applying a fetched or pushed state
            // is not sent back as a user change.
            muteSwitch?.setOnCheckedChangeListener(checkedListener)
            trtcVolumeBar?.isEnabled = true
            systemVolumeBar?.isEnabled = true

        }
    }

    override fun onSystemVolumeChanged(percent: Float) {
        if (maxMediaVol > 0.0f) {
            // For example, maxMediaVol 15 and percent 0.4 report mediaVol "6"; toInt truncates
            // toward zero.
            val mediaVol = (maxMediaVol * percent).toInt()
            reportShadow(ShadowMessages.buildMessage(mediaVol = mediaVol.toString()))
        }
    }

    fun handleSwitchCheckedChange(isChecked: Boolean) {
        Log.e(tag, "handleSwitchCheckedChange = $isChecked,delta = $delta")
        // Writes mic_state "1" when checked and "0" otherwise, the same encoding that updateUI
        // reads.
        reportShadow(ShadowMessages.buildMessage(micState = if (isChecked) "1" else "0"))
    }
}
