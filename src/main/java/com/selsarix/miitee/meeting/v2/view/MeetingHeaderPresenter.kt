/*
 * Binds the meeting header's controls inside rootView and forwards their taps to a single
 * registered onClickListener. initView must run before anything else has an effect, because it
 * looks up every view, sets the first mic and audio-route icons from the global FeatureConfig
 * flags, and applies the back-button layout for screenOrientation. Mic taps check RECORD_AUDIO
 * first: if the permission is missing, they request it and either forward the tap with reset set
 * to true or show a toast. The chronometer shows meeting time measured from a wall-clock start
 * timestamp and reformats its text on every tick.
 */
package com.selsarix.miitee.meeting.v2.view

import android.Manifest
import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.Chronometer
import android.widget.ImageView

import com.selsarix.miitee.R
import com.selsarix.miitee.homepage.FeatureConfig
import com.selsarix.miitee.meeting.view.base.IMeetingHeaderView
import com.selsarix.miitee.util.UI
import com.selsarix.miitee.util.ToastUtils
import com.selsarix.miitee.util.doc.FormatUtil
import com.selsarix.miitee.util.permission.PermissionListener
import com.selsarix.miitee.util.permission.PermissionsUtil

class MeetingHeaderPresenter(val context: Context, val rootView: View) :
    IMeetingHeaderView, View.OnClickListener {

    val TAG = "MiteeRoom"

    private var backView: View? = null
    private var mChronometerTv: Chronometer? = null
    private var mMicTv: View? = null
    private var choiceAudioTv: View? = null
    private var networkQualityView: View? = null
    private var mFinishMeetingTv: ImageView? = null
    /**
     * Target for forwarded clicks; until setOnClickListener is called, taps are silently dropped.
     */
    private var listener: onClickListener? = null

    // 0 = landscape, 1 = portrait (MeetingView attribute values)
    private var screenOrientation: Int = 1
    private var muteLocalAudio: Boolean = true

    /**
     * Reads the first MeetingView attribute, defaulting to 1 (portrait), then recycles the
     * TypedArray, which must not be used after that.
     */
    private fun init(context: Context, attrs: AttributeSet?) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.MeetingView)
        screenOrientation = a.getInt(0, 1)
        a.recycle()
    }


    /**
     * Without RECORD_AUDIO the global mute flag is forced on before it is copied, so the local
     * state never reports an unmuted mic that cannot record.
     */
    fun initMuteStatus(){
        if (!PermissionsUtil.getInstance()
                .hasPermission(context, Manifest.permission.RECORD_AUDIO)
        ) {
            FeatureConfig.getInstance().isMuteLocalAudio = true
        }
        muteLocalAudio = FeatureConfig.getInstance().isMuteLocalAudio
    }

    fun setOnClickListener(l: onClickListener?) {
        listener = l
    }

    override fun setRoomCode(roomCode: String?) {

    }

    /**
     * Setting base to now minus the elapsed wall-clock time makes the chronometer read that
     * elapsed time; e.g. a meeting started 90000 ms ago gives base = elapsedRealtime - 90000,
     * shown as 90 s. The max clamps a future start timestamp to zero elapsed time. Before initView
     * the chronometer is null and nothing starts.
     */
    override fun beginChronography(beginTimeStamp: Long) {
        mChronometerTv?.let {
            it.base = (SystemClock.elapsedRealtime()) - Math.max(System.currentTimeMillis() - beginTimeStamp, 0);
        }
        Log.e(TAG, "beginChronograph = $beginTimeStamp")
        mChronometerTv?.start()
    }

    override fun choiceAudioDevice(voiceState: FeatureConfig.VOICE_STATE) {

    }

    fun stopChronography(beginTimeStamp: Long){
        mChronometerTv?.stop()
    }

    override fun muteMic(isMute: Boolean) {

    }

    override fun finishMeeting() {

    }

    /**
     * reset is true only when onMicClick follows a permission that was just granted.
     */
    open interface onClickListener {
        fun onMicClick(v: View, reset: Boolean = false)
        fun onSpeakerClick(v: View)
        fun onHangUpMeeingClick(v: View)
        fun onBackPressed(v: View)
    }

    /**
     * Each match also checks that the stored view is non-null, because a null v would otherwise
     * equal a view that was never found.
     */
    override fun onClick(v: View?) {
        if (v == backView && backView != null) {
            listener?.onBackPressed(backView!!)
        } else if (v == mMicTv && mMicTv != null) {
            if (!PermissionsUtil.getInstance()
                    .hasPermission(context, Manifest.permission.RECORD_AUDIO)
            ) {
                PermissionsUtil.getInstance().requestPermission(context, object :
                    PermissionListener {
                    override fun permissionGranted(permission: Array<out String>) {
                        listener?.onMicClick(mMicTv!!, reset = true)
                    }

                    override fun permissionDenied(permission: Array<out String>) {
                        ToastUtils.getInstance()
                            .showGlobalShort(context.getString(R.string.permission_mic_need))
                    }

                }, Manifest.permission.RECORD_AUDIO)
            } else {
                listener?.onMicClick(mMicTv!!)
            }
        } else if (v == choiceAudioTv && choiceAudioTv != null) {
            listener?.onSpeakerClick(choiceAudioTv!!)
        } else if (v == mFinishMeetingTv && mFinishMeetingTv != null) {
            listener?.onHangUpMeeingClick(mFinishMeetingTv!!)
        }
    }

    fun initView() {
        backView = rootView.findViewById(R.id.backView)
        backView?.setOnClickListener(this)

        mChronometerTv = rootView.findViewById(R.id.chronometerTv)
        // Replaces the default chronometer text with FormatUtil's hour-minute format of the
        // elapsed milliseconds.
        mChronometerTv?.setOnChronometerTickListener {
            it?.text = FormatUtil.getHmFormat().format(SystemClock.elapsedRealtime() - it.base)
        }

        mMicTv = rootView.findViewById(R.id.choiceMicTv)
        if (FeatureConfig.getInstance().isMuteLocalAudio) {
            mMicTv?.setBackgroundResource(R.drawable.icon_mic_disable)
        } else {
            mMicTv?.setBackgroundResource(R.drawable.icon_mic_normal)
        }
        mMicTv?.setOnClickListener(this)

        networkQualityView = rootView.findViewById(R.id.netQualityView)

        choiceAudioTv = rootView.findViewById(R.id.choiceAudioTv)
        // Icon priority is Bluetooth, then everyone muted, then speaker, and finally the receiver
        // as fallback.
        if (FeatureConfig.getInstance().isBluetoothConnected) {
            choiceAudioTv?.setBackgroundResource(R.drawable.icon_dialog_bluetooth)
        } else if (FeatureConfig.getInstance().isMuteRemoteAudio) {
            // mute所有人
            choiceAudioTv?.setBackgroundResource(R.drawable.icon_dialog_mute)
        } else if (FeatureConfig.getInstance().useSpeaker) {
            // 是否是扬声器
            choiceAudioTv?.setBackgroundResource(R.drawable.icon_dialog_speaker)
        } else {
            choiceAudioTv?.setBackgroundResource(R.drawable.icon_dialog_receiver)
        }

        choiceAudioTv?.setOnClickListener(this)

        mFinishMeetingTv = rootView.findViewById(R.id.finishMeeting)
        mFinishMeetingTv?.setOnClickListener(this)

        // With orientation 0 the back button shows and the hang-up button gets 40 dp end padding.
        // With 1 it is hidden and the padding is cleared.
        showBackBtn(
            screenOrientation == 0,
            screenOrientation == 1
        )
    }

    fun stop() {
        mChronometerTv?.stop()
    }

    /**
     * Lets callers change the audio-route icon after a route change; it does nothing before
     * initView.
     */
    fun setSpeakerIcon(icon: Int) {
        choiceAudioTv?.setBackgroundResource(icon)
    }

    /**
     * isPort only affects the shown case: portrait gets no end padding and landscape gets 40 dp.
     */
    fun showBackBtn(show: Boolean, isPort: Boolean) {
        if (show) {
            mFinishMeetingTv?.setPadding(0, 0, if (isPort) 0 else UI.getDp(40), 0)
            backView?.visibility = View.VISIBLE


        } else {
            mFinishMeetingTv?.setPadding(0, 0, 0, 0)
            backView?.visibility = View.GONE
        }
    }

    /**
     * Returns null before initView or when the layout has no netQualityView.
     */
    fun getNetQualityView(): View? = networkQualityView

}
