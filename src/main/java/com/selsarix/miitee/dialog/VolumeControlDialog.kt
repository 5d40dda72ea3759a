/*
 * Shows a volume dialog with one of two panels: a local panel when isMobileLayout() returns true,
 * which is the default, and a remote panel otherwise. initView runs from onViewCreated, so the
 * views and the shared TRTCCloud instance exist only after that point. In the mobile layout, the
 * two VoiceSeekBars push TRTC and system volume through AudioControl and are first filled from
 * current values by refreshVolumeState. In the remote layout, the bars only reach the open hooks
 * onTrtcVolumeChanged and onSystemVolumeChanged. A tap on the remote card goes through
 * onCardClicked to the empty removeScreen hook, and hideCard and notifyRemoved are helpers for
 * that flow.
 */
package com.selsarix.miitee.dialog

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.media.AudioManager
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.selsarix.miitee.meeting.v2.view.VoiceSeekBar
import com.selsarix.miitee.util.ToastUtils
import com.selsarix.mitee.tv.audio.AudioControl
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.tencent.liteav.trtc.impl.TRTCCloudImpl
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.screenshare.R
import java.util.LinkedHashMap

open class VolumeControlDialog : CommonDialogFragment() {

    /**
     * Both panels come from the same inflated layout, and initView makes exactly one of them
     * visible.
     */
    private var localPanel: View? = null
    private var remotePanel: View? = null

    protected var muteSwitch: SwitchCompat? = null
        private set

    protected var trtcVolumeBar: VoiceSeekBar? = null
        private set
    protected var systemVolumeBar: VoiceSeekBar? = null
        private set

    /**
     * Assigned only in the remote branch of initView, so it stays null in the mobile layout.
     */
    protected var subtitleView: TextView? = null
        private set
    protected var deviceNameView: TextView? = null
        private set

    protected var mTitleView: TextView? = null
    protected var mSubTitleView: TextView? = null

    private var trtcCloud: TRTCCloud? = null

    override fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Insertion-ordered map that clearViewCache empties when the view is destroyed.
     */
    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    override fun getLayoutId() = R.layout.layout_volume_control_dialog

    /**
     * Receives true when system volume progress is at or below zero, both when the user seeks and
     * when refreshVolumeState runs.
     */
    var volumeCallback: (Boolean) -> Unit = {}
        private set

    /**
     * Read once at the start of initView and captured as ctrlSys, so it fixes both the visible
     * panel and whether the bars drive real volume.
     */
    open fun isMobileLayout() = true


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

    /**
     * Only a progress of exactly 0 mutes TRTC; any other value unmutes it.
     */
    open fun onSeekVolumeChanged(progress: Float) {
        val isMuteTrtc = progress == 0f
        AudioControl.setTrtcMute(isMuteTrtc)
    }

    open fun onCardClicked() {
        removeScreen()
    }

    /**
     * Takes the large screen out of the meeting; the screen's dialogs do it.
     */
    open fun removeScreen() {
    }

    /**
     * The remote card goes while its screen is being removed.
     */
    fun hideCard() {
        remotePanel?.findViewById<View>(R.id.remote_card)?.visibility = View.GONE
    }

    fun notifyRemoved() {
        ToastUtils.getInstance().showGlobalShort(getString(com.selsarix.miitee.R.string.meeting_screen_removed))
    }

    /**
     * Called after the built-in handling on every system bar change, whichever layout is active.
     */
    open fun onSystemVolumeChanged(progress: Float) {

    }

    open fun onTrtcVolumeChanged(progress: Float) {

    }

    open fun initView(view: View) {
        val ctrlSys = isMobileLayout()

        localPanel = view.findViewById(com.selsarix.miitee.R.id.local_root)
        remotePanel = view.findViewById(com.selsarix.miitee.R.id.remote_root)

        mTitleView = view.findViewById<TextView>(com.selsarix.miitee.R.id.dialog_title)
        mSubTitleView = view.findViewById<TextView>(com.selsarix.miitee.R.id.footer_hint)
        val remoteTitleTv = remotePanel?.findViewById<TextView>(com.selsarix.miitee.R.id.remote_title)


        view.backgroundTintList = ColorStateList.valueOf(
            Color.parseColor("#FFFFFF")
        )

        // The remote layout takes its switch and text views from remotePanel, so these lookups
        // return null if that panel is missing.
        if (!ctrlSys) {

            muteSwitch = remotePanel?.findViewById(R.id.mute_switch)

            subtitleView = remotePanel?.findViewById(R.id.remote_subtitle)
            deviceNameView = remotePanel?.findViewById(R.id.device_name)

            remotePanel?.setVisibility(View.VISIBLE)
            localPanel?.setVisibility(View.GONE)

            remotePanel?.findViewById<View>(R.id.remote_card)?.setOnClickListener { onCardClicked() }
        } else {
            muteSwitch = localPanel?.findViewById(R.id.mute_switch)

            localPanel?.setVisibility(View.VISIBLE)
            remotePanel?.setVisibility(View.GONE)

        }

        trtcCloud = TRTCCloudImpl.sharedInstance(requireContext())
        // 始终切换成扬声器
        trtcCloud?.setAudioRoute(0)

        val audioManager = requireActivity().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        trtcVolumeBar = view.findViewById(R.id.trtc_voice_icon)
        systemVolumeBar = view.findViewById(R.id.play_volume_sb)

        // For example, if the TRTC maximum were 100, a progress of 0.5 sets volume 50.
        // onTrtcVolumeChanged runs in both layouts.
        trtcVolumeBar?.onSeekBarChangeListener = { progress: Float ->
            if (ctrlSys) {
                onSeekVolumeChanged(progress)
                AudioControl.setTrtcVolume((AudioControl.getMaxTrtcVolume() * progress).toInt())
            }
            onTrtcVolumeChanged(progress)
        }
        // The player mute flag is cleared before the callback and volume change. For example, with
        // a STREAM_MUSIC maximum of 15, progress 0.4 gives 6, and toInt truncates any fraction.
        systemVolumeBar?.onSeekBarChangeListener = { progress: Float ->
            if (ctrlSys) {
                GSYVideoManager.instance().setNeedMute(false)
                volumeCallback(progress <= 0.0f)
                AudioControl.setSystemVolume((audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * progress).toInt())
            }
            onSystemVolumeChanged(progress)
        }

        // Only the mobile layout reads current volumes back into the bars.
        if (ctrlSys) {
            refreshVolumeState()
        }


    }

    /**
     * Turns absolute volumes into 0..1 progress. For example, system volume 7 of 15 gives about
     * 0.467. It then resyncs TRTC mute so a TRTC volume of 0 stays muted.
     */
    protected open fun refreshVolumeState() {
        // 系统音量
        val currSystemProgress = (AudioControl.getSystemVolume().toFloat() / AudioControl.getMaxSystemVolume())
        systemVolumeBar?.setProgress(currSystemProgress)
        volumeCallback(currSystemProgress <= 0f)

        // TRTC 音量
        val trtcVolume = AudioControl.getTrtcVolume()
        Log.d("MiteeVolume", "curr trtcVolume =$trtcVolume")
        val currTrtcProgress = (trtcVolume.toFloat() / AudioControl.getMaxTrtcVolume())
        trtcVolumeBar?.setProgress(currTrtcProgress)
        AudioControl.setTrtcMute(trtcVolume == 0)
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
