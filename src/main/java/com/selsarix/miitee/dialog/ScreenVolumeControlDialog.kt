/*
 * A bottom-sheet dialog that shows and changes a remote screen device's voice volume, media
 * volume, mic state and speaker options through that device's shadow record on the device service.
 * On view creation it fetches the shadow once and fills the controls from it. It then applies
 * pushed ScreenShadowUpdateEvent updates whose uid matches this screen. User changes are sent back
 * as shadow reports built by ShadowMessages. The mute switch listener is detached before each
 * programmatic update and reattached afterwards, so values written by the dialog itself are not
 * reported back to the device.
 */
package com.selsarix.miitee.dialog

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.lifecycleScope
import com.alibaba.fastjson.JSONObject
import com.selsarix.miitee.R
import com.selsarix.miitee.event.ScreenShadowUpdateEvent
import com.selsarix.miitee.meeting.v2.ShadowMessages
import com.selsarix.miitee.util.UI
import com.selsarix.mitee.AppConfig
import com.selsarix.mitee.http.ApiFactory
import com.selsarix.mitee.http.HttpConfig2
import com.selsarix.mitee.http.data.device.ScreenShadowData
import com.selsarix.mitee.imlib.IMiteeMsg
import com.selsarix.mitee.imlib.manager.ImManager
import com.selsarix.mitee.user.UserManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.math.min

open class ScreenVolumeControlDialog : VolumeControlDialog(){

    companion object{
        /**
         * Blank or null strings are left out of the bundle, so initView falls back to its defaults
         * for them; activityId and screenMemberId are always stored.
         */
        fun create(from: String?, deviceName: String?, screenUid: String?, screenImUid: String?, activityId:String, screenMemberId: Int): ScreenVolumeControlDialog {


            val dialog = ScreenVolumeControlDialog()

            val argument = Bundle()
            if (!from.isNullOrBlank()){
                argument.putString("from", from)
            }
            if (!deviceName.isNullOrBlank()){
                argument.putString("deviceName", deviceName)
            }
            if (!screenUid.isNullOrBlank()){
                argument.putString("screen_uid", screenUid)
            }
            if (!screenImUid.isNullOrBlank()){
                argument.putString("screen_im_uid", screenImUid)
            }
            argument.putString("activity_id", activityId)
            argument.putInt("screen_member_id", screenMemberId)
            dialog.arguments = argument
            return dialog
        }
    }

    /**
     * Set from each shadow update, false for the initial fetch and true for pushed events; it is
     * only read for logging.
     */
    private var delta: Boolean = false

    override fun isMobileLayout(): Boolean {
        return false
    }

    private var micGroup: Group? = null
    private var inviteSwitch: SwitchCompat? = null


    private var screenUid:String? = null
    private var screenImUid:String? = null
    private var activityId:String? = null
    protected var volumeGroup: Group? = null
    private var speakerGroup: Group? = null

    private var contentView: View? = null

    /**
     * Stays -1 when no member id was passed; removeScreen sends it as it is.
     */
    private var screenMemberId: Int = -1
    /**
     * Scale between the 0–1 bar progress and the device's voice units, refreshed from
     * voice_vol_max in updateUI.
     */
    private var voiceVolMax: Int = 100
    /**
     * Scale for media volume; it keeps the last parsed media_vol_max when a later report omits it
     * or has an unparsable value.
     */
    private var mediaVolMax: Float = 100f

    private var logTag = "MiteeVolume"

    /**
     * Does nothing here: this dialog sets its bars from the screen's shadow report in updateUI.
     */
    override fun refreshVolumeState() {
    }


    /**
     * Runs only when a screen uid was given, and locks the controls until the fetch settles. A
     * null response or a failed or incomplete report re-enables them through restoreControls; a
     * usable report re-enables them at the end of updateUI.
     */
    private fun refreshData(){
        // Detached so the mic value written during the update cannot fire
        // handleSwitchCheckedChange and echo a report back.
        muteSwitch?.setOnCheckedChangeListener(null)

        screenUid?.let { screenUid ->
            trtcVolumeBar?.isEnabled = false
            systemVolumeBar?.isEnabled = false

            lifecycleScope.launch(Dispatchers.IO) {
                val response = try {
                    ApiFactory.create(HttpConfig2.DEVICE_SERVICE).getScreenShadow(
                        UserManager.getUserInfo()?.access_token,
                        screenUid
                    )
                } catch (e: Exception) {
                    Log.d(logTag, "get screen shadow e : $e")
                    null
                }
                // A thrown exception is turned into null above, so network failure and an empty
                // reply both end up here.
                if (response == null) {
                    restoreControls()
                }

                response?.let {
                    // Both the raw shadow_reported text and its parsed shadowReport must be
                    // present; otherwise the controls are just re-enabled.
                    if (it.isSuccess() && it.data != null && !TextUtils.isEmpty(it.data!!.shadow_reported) && it.data!!.shadowReport != null) {
                        try {
                            val report = it.data!!.shadowReport
                            Log.d(logTag, "get shadow data = $report")

                            report?.let {
                                // An unparsable media_vol_max resets the scale to 100 rather than
                                // keeping the old value.
                                if (!TextUtils.isEmpty(report.media_vol_max)){
                                    try {
                                        mediaVolMax = report.media_vol_max.toFloat()
                                    }catch (e: Exception){
                                        mediaVolMax = 100f
                                    }
                                }
                            }

                            // Passes false because this is the initial pull, not a pushed change.
                            updateUI(report, false)
                        } catch (e: Exception) {
                            Log.d(logTag, "get screen shadow e : $e")
                            restoreControls()
                        }
                    } else {
                        Log.d(logTag, "get screen shadow failed : $it")
                        restoreControls()
                    }
                }
            }
        }
    }

    /**
     * Reattaches the switch listener and unlocks both bars on the main thread, without changing
     * any values.
     */
    private fun restoreControls() {
        lifecycleScope.launch(Dispatchers.Main) {
            muteSwitch?.setOnCheckedChangeListener(switchListener)
            trtcVolumeBar?.isEnabled = true
            systemVolumeBar?.isEnabled = true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.DialogTheme_Sheet)
        // The guard stops a second register call if onCreate runs again for the same instance.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * The loading indicator is hidden on both outcomes. Dismissal happens only on success, and
     * only while the dialog is neither hidden nor detached.
     */
    override fun removeScreen() {
        UI.launchMain(lifecycleScope){
            showLoading()
            UI.launchIo(this){
                val response = ApiFactory.create(HttpConfig2.ACTIVITY_SERVICE)
                    .kickoutMember(UserManager.getUserInfo().access_token, activityId, screenMemberId)
                Log.d(logTag, "kickoutMember, resp=${response}")
                if (response?.isSuccess() == true) {
                    UI.launchMain(this){
                        if (!isHidden && !isDetached){
                            hideLoading()
                            dismissAllowingStateLoss()
                        }
                    }
                } else {
                    UI.launchMain(this){
                        hideLoading()
                    }
                }
            }
        }
    }

    /**
     * Both volume and speaker groups start hidden and appear only if the fetched shadow reports
     * support_speaker "1".
     */
    override fun initView(view: View) {
        super.initView(view)
        contentView = view
        val from = arguments?.getString("from", "")
        val title = arguments?.getString("deviceName", "")
        // A missing or blank deviceName falls back to the generic screen volume title.
        mTitleView?.text = if (title?.isBlank() == true) getString(R.string.meeting_screen_show_volume_controller) else title
        mSubTitleView?.text = ""

        screenUid = arguments?.getString("screen_uid", "")
        screenImUid = arguments?.getString("screen_im_uid", "")
        activityId = arguments?.getString("activity_id", "")
        screenMemberId = arguments?.getInt("screen_member_id", -1) ?: -1

        Log.e(logTag, "screenUid >>> $screenUid, activityId=$activityId, screenMemberId=$screenMemberId")

        volumeGroup = view.findViewById(R.id.volume_group)
        volumeGroup?.visibility = View.GONE

        speakerGroup = view.findViewById(R.id.speaker_group)
        speakerGroup?.visibility = View.GONE

        // Called after the groups are looked up, so updateUI can toggle them when the fetch
        // returns.
        refreshData()

        micGroup = view.findViewById(R.id.trtc_voice_callback)
        inviteSwitch = view.findViewById(R.id.switch_invite)

        if (AppConfig.AppInfo.isScreenInviteEnabled()) {
            micGroup?.visibility = View.VISIBLE
        }

        // Each toggle sends an IM control message with subkey screen_invite_dialog and show set to
        // open or close, addressed to the screen's IM uid rather than its device uid.
        inviteSwitch?.setOnCheckedChangeListener { _, isChecked ->
            Log.d(
                logTag,
                "switchInvite changed, isChecked=$isChecked"
            )
            val imManager = ImManager.getClient()
            val jsonObject = JSONObject()
            jsonObject.put("show",if (isChecked) "open" else "close")
            imManager.sendMessage(IMiteeMsg(jsonObject.toJSONString()).key("control").subKey("screen_invite_dialog"), screenImUid, null)
        }
    }


    /**
     * Applies a shadow report on the main thread, touching only the fields present in it. Values
     * are turned into progress by dividing by their max; for example voice_vol 30 with
     * voice_vol_max 50 gives 0.6. A value above its max, such as 120 of 100, is clamped to 1.
     */
    private fun updateUI(report: ScreenShadowData.ShadowReport?, _delta: Boolean){

        if (report == null){
            return
        }

        Log.d(logTag, "updateUI, $report,_delta =$_delta")

        lifecycleScope.launch(Dispatchers.Main) {

            report.voice_vol?.let {
                val volMax = report.voice_vol_max?.toInt() ?: 100
                voiceVolMax = volMax
                val progress = it.toFloat() / volMax
                trtcVolumeBar?.setProgress(min(progress, 1f))
            }

            report.media_vol?.let {
                // An unparsable media_vol_max keeps the previous scale instead of resetting it.
                val volMax = report.media_vol_max?.toFloatOrNull() ?: mediaVolMax
                val progress = it.toFloat() / volMax
                mediaVolMax = volMax
                systemVolumeBar?.setProgress(min(progress, 1f))
            }

            val mic_state = report.mic_state
            mic_state?.let {
                // Only the string "1" counts as checked; any other value unchecks the switch.
                val state = TextUtils.equals(mic_state, "1")
                this@ScreenVolumeControlDialog.delta = _delta
                this@ScreenVolumeControlDialog.muteSwitch?.isChecked = state
            }

            val support_speaker = report.support_speaker

            var needSpeaker: Boolean = false
            support_speaker?.let {
                val support = TextUtils.equals(support_speaker, "1")
                // One flag shows or hides both groups together.
                speakerGroup?.visibility = if (support) View.VISIBLE else View.GONE
                volumeGroup?.visibility = if (support) View.VISIBLE else View.GONE
                needSpeaker = support
                contentView?.let { contentView ->
                    val paddingTop = UI.dp2px(24)
                    val paddingLeft = UI.dp2px(24)
                    val paddingRight = UI.dp2px(24)
                    // The value passed for bottom padding is 40 instead of 24 while the speaker
                    // row is shown.
                    val paddingBot = UI.dp2px(if (needSpeaker) 40 else 24)

                    contentView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBot)
                }
            }

            // Reattached only after isChecked was set above, so that programmatic change was not
            // reported.
            muteSwitch?.setOnCheckedChangeListener(switchListener);

            trtcVolumeBar?.isEnabled = true
            systemVolumeBar?.isEnabled = true
        }
    }

    /**
     * Fire-and-forget: the result is only logged, and the controls are not rolled back if the
     * report fails.
     */
    private fun reportShadow(json:String){
        lifecycleScope.launch(Dispatchers.IO) {
            val response = ApiFactory.create(HttpConfig2.DEVICE_SERVICE)
                .reportScreenShadow(UserManager.getUserInfo()?.access_token, screenUid, json)
            Log.d(logTag, "report mic state ret = $response")
        }
    }

    /**
     * Converts progress back to device units with voiceVolMax. For example, 0.8 with a max of 50
     * reports voice 40, truncated toward zero.
     */
    override fun onTrtcVolumeChanged(progress: Float) {
        if (mediaVolMax > 0){
            val voice = (progress * voiceVolMax).toInt()
            reportShadow(ShadowMessages.build(voice = voice.toString()))
        }
    }

    /**
     * With mediaVolMax 100, progress 0.555 reports media 55.
     */
    override fun onSystemVolumeChanged(progress: Float) {
        if (mediaVolMax > 0){
            val voice = (progress * mediaVolMax).toInt()
            reportShadow(ShadowMessages.build(media = voice.toString()))
        }
    }

    /**
     * Delivered on a background thread; updateUI moves the control changes onto the main thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: ScreenShadowUpdateEvent){
        if (!TextUtils.isEmpty(event.data.uid) && TextUtils.equals(event.data.uid, screenUid)){
            // The listener is cleared only when there is a report to apply, since updateUI returns
            // early on null.
            if (event.data?.shadowReport != null) muteSwitch?.setOnCheckedChangeListener(null)
            updateUI(event.data?.shadowReport, true)
        }else{
            Log.d(logTag, "recv uid not match")
        }
    }


    /**
     * Open so subclasses can change what a mic toggle sends; here it reports mic as "1" or "0".
     */
    open fun handleSwitchCheckedChange(isChecked: Boolean) {
        Log.e(logTag, "handleSwitchCheckedChange = $isChecked,delta = ${delta}")
        reportShadow(ShadowMessages.build(mic = if (isChecked) "1" else "0"))
    }

    /**
     * Forwards switch changes to handleSwitchCheckedChange.
     */
    private class SwitchCheckListener(private val dialog: ScreenVolumeControlDialog) :
        CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            dialog.handleSwitchCheckedChange(isChecked)
        }
    }


    /**
     * One instance is kept so refreshData, restoreControls and updateUI all attach the same
     * listener.
     */
    private val switchListener: SwitchCheckListener = SwitchCheckListener(this)

}
