/*
 * Builds the meeting room header bar: a ConstraintLayout that finds its child views in initView,
 * runs an elapsed-time chronometer, shows the room code, and turns taps on the back, microphone,
 * audio-output and hang-up views into callbacks on a registered onClickListener. The microphone
 * and audio-output icons are picked from FeatureConfig flags when initView runs. Whether the back
 * button shows depends on an orientation attribute read in the constructor. Every view field
 * starts null and is only used through safe calls, so nothing is shown and no tap is handled until
 * initView has run.
 */
package com.selsarix.miitee.meeting.view.base

import android.Manifest
import android.content.Context
import android.content.res.TypedArray
import android.os.SystemClock
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.Chronometer
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.selsarix.miitee.R
import com.selsarix.miitee.homepage.FeatureConfig
import com.selsarix.miitee.util.UI
import com.selsarix.miitee.util.ToastUtils
import com.selsarix.miitee.util.doc.FormatUtil
import com.selsarix.miitee.util.permission.PermissionListener
import com.selsarix.miitee.util.permission.PermissionsUtil

/**
 * ================================================
 * 　　　　　　　　 く__ﾉ
 * <p>
 * <p> 文件描述：会议室头部布局界面
 * ================================================
 */
open class BaseHeadView: ConstraintLayout, IMeetingHeaderView, View.OnClickListener {

    private var mChronometerTv: Chronometer? = null
    private var mFinishMeetingTv: View? = null

    private var backView: View? = null
    private var choiceAudioTv: View? = null
    private var mMicTv: View? = null
    private var networkQualityView: View? = null
    private var listener:onClickListener? = null
    private var roomCodeView: TextView? = null

    /**
     * Read from the MeetingView styleable in the constructors and defaults to 1. initView compares
     * it against 0 and 1 to decide whether the back button shows.
     */
    private var screenOrientation: Int = 1

    /**
     * onMicClick gets reset = true only when a permission request it triggered was granted. It
     * gets false when RECORD_AUDIO was already held.
     */
    interface onClickListener {
        fun onHangUpMeeingClick(v: View)
        fun onMicClick(v: View, reset: Boolean = false)
        fun onSpeakerClick(v: View)
        fun onBackPressed(v: View)
    }

    fun setOnClickListener(l:onClickListener) {
        this.listener = l
    }

    /**
     * 构造方法，并获得自定义属性
     */
    constructor(context: Context): this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?): this(context, attributeSet, 0)

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int): super(context, attributeSet, defStyleAttr) {
        // The attribute at index 0 is read as the orientation. recycle returns the TypedArray, so
        // it must come after the read.
        val array: TypedArray = context.obtainStyledAttributes(attributeSet, R.styleable.MeetingView)
        screenOrientation = array.getInt(0, 1)
        array.recycle()
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int, defStyleRes: Int): super(context, attributeSet, defStyleAttr, defStyleRes) {
        val array: TypedArray = context.obtainStyledAttributes(attributeSet, R.styleable.MeetingView)
        screenOrientation = array.getInt(0, 1)
        array.recycle()
    }

    /**
     * 会议室开始计时
     */
    override fun beginChronography(beginTime: Long) {
        // beginTime is in wall-clock milliseconds, and the time since then is moved onto the
        // elapsedRealtime clock. For example, a meeting begun 90,000 ms ago gets a base 90 s in
        // the past, so the count starts at 90 s rather than zero. A beginTime in the future is
        // clamped to 0, so the count starts from zero.
        mChronometerTv?.base = SystemClock.elapsedRealtime() - Math.max(System.currentTimeMillis() - beginTime, 0)
        Log.e("test", "start time = $beginTime")
        mChronometerTv?.start()
    }

    /**
     * 会议室停止计时
     */
    fun stopChronography(beginTime: Long) {
        mChronometerTv?.stop()
    }

    override fun setRoomCode(code: String?) {
        code?.let {
            // Codes of six or more characters are split with a space after the first length / 2
            // characters: "123456" becomes "123 456" and "1234567" becomes "123 4567". Shorter
            // codes are shown unchanged, and a null code leaves the text as it was.
            if (it.length >= 6) {
                roomCodeView?.text = StringBuilder().append(it.substring(0, it.length / 2)).append(' ').append(it.substring(it.length / 2, it.length)).toString()
            } else {
                roomCodeView?.text = code
            }

        }
    }

    override fun finishMeeting() {
    }

    /**
     * 静音
     */
    override fun muteMic(mute: Boolean) {
    }

    override fun onClick(v: View?) {
        if (v == backView) {
            backView?.let { listener?.onBackPressed(it) }
        } else if (v == mMicTv) {
            mMicTv?.let { mic ->
                if (!PermissionsUtil.getInstance().hasPermission(context, Manifest.permission.RECORD_AUDIO)) {
                    PermissionsUtil.getInstance().requestPermission(context,
                            object : PermissionListener {
                                override fun permissionGranted(permission: Array<String>?) {
                                    listener?.onMicClick(mic, true)
                                }

                                override fun permissionDenied(permission: Array<String>?) {
                                    ToastUtils.getInstance().showGlobalShort(context.getString(R.string.permission_mic_need))
                                }

                            }, Manifest.permission.RECORD_AUDIO)
                } else {
                    listener?.onMicClick(mic, false)
                }
            }
        } else if (v == choiceAudioTv) {
            choiceAudioTv?.let { listener?.onSpeakerClick(it) }
        } else if (v == mFinishMeetingTv) {
            mFinishMeetingTv?.let { listener?.onHangUpMeeingClick(it) }
        }
    }

    /**
     * 声音输出设备切换
     */
    override fun choiceAudioDevice(state: FeatureConfig.VOICE_STATE) {
    }

    fun initView() {
        backView = findViewById(R.id.backView)
        backView?.setOnClickListener(this)
        mChronometerTv = findViewById(R.id.chronometerTv)
        mChronometerTv?.format = " |  %s"
        mChronometerTv?.setOnChronometerTickListener {
            // On each tick the text is rebuilt from the milliseconds since base, passed to
            // FormatUtil.getHmFormat. A base 90 s back gives 90,000. This rebuilt text replaces
            // whatever the format above produced.
            val time: Long = SystemClock.elapsedRealtime() - it.base
            it.text = "  |   " + FormatUtil.getHmFormat().format(time)
        }
        mMicTv = findViewById(R.id.choiceMicTv)
        if (FeatureConfig.getInstance().isMuteLocalAudio) {
            mMicTv?.setBackgroundResource(R.drawable.icon_mic_disable)
        } else {
            mMicTv?.setBackgroundResource(R.drawable.icon_mic_normal)
        }

        mMicTv?.setOnClickListener(this)
        networkQualityView = findViewById(R.id.netQualityView)

        choiceAudioTv = findViewById(R.id.choiceAudioTv)
        // A connected Bluetooth device outranks remote mute, which outranks speaker. The receiver
        // icon is the fallback.
        if (FeatureConfig.getInstance().isBluetoothConnected) {
            choiceAudioTv?.setBackgroundResource(R.drawable.icon_dialog_bluetooth)
        } else if (FeatureConfig.getInstance().isMuteRemoteAudio) {
            choiceAudioTv?.setBackgroundResource(R.drawable.icon_dialog_mute)
        } else if (FeatureConfig.getInstance().useSpeaker) {
            choiceAudioTv?.setBackgroundResource(R.drawable.icon_dialog_speaker)
        } else {
            choiceAudioTv?.setBackgroundResource(R.drawable.icon_dialog_receiver)
        }
        choiceAudioTv?.setOnClickListener(this)
        mFinishMeetingTv = findViewById(R.id.finishMeeting)
        mFinishMeetingTv?.setOnClickListener(this)

        // screenOrientation attribute: 0 = landscape, 1 = portrait
        showBackBtn(screenOrientation == 0, screenOrientation == 1)

        // Found last, so setRoomCode only shows text once initView has completed.
        roomCodeView = findViewById(R.id.room_code)
    }

    fun stop() {
        mChronometerTv?.stop()
    }

    fun setSpeakerIcon(@DrawableRes res: Int) {
        choiceAudioTv?.setBackgroundResource(res)
    }

    /**
     * show switches the back view between VISIBLE and GONE. When it is shown outside portrait, the
     * hang-up view gets 40 dp of right padding; otherwise that padding is cleared. With the
     * arguments initView passes, only screenOrientation 0 shows the back view, and always with the
     * padding.
     */
    fun showBackBtn(show: Boolean, isPortrait: Boolean) {
        if (show) {
            mFinishMeetingTv?.setPadding(0, 0, if (isPortrait) 0 else UI.getDp(40), 0)
            backView?.visibility = View.VISIBLE
        } else {
            mFinishMeetingTv?.setPadding(0, 0, 0, 0)
            backView?.visibility = View.GONE
        }
    }

    fun getNetQualityView() = networkQualityView
    fun getMicView() = mMicTv
}
