/*
 * Shows two toggles, one for remote audio and one for the local microphone, whose states live in
 * the FeatureConfig singleton. onViewCreated routes taps on both icons to this fragment's onClick,
 * loads the voice_state labels and draws the current states. A tap flips the matching flag, pushes
 * the new value to AudioControl or TRTCCloud and redraws that row. On dismissal the callback runs,
 * and it starts as an empty function.
 */
package com.selsarix.miitee.dialog

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.selsarix.miitee.homepage.FeatureConfig
import com.selsarix.mitee.tv.audio.AudioControl
import com.selsarix.mitee.user.AppContextProvider
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.screenshare.R

class VoiceStateDialog : CommonDialogFragment() {

    private var remoteMuteIcon: ImageView? = null
    private var localMuteIcon: ImageView? = null

    private var remoteMuteText: TextView? = null
    private var localMuteText: TextView? = null

    private var callback: () -> Unit = {}
    /**
     * Read by index: entry 1 is shown while a flag is set and entry 0 otherwise, so the array
     * needs at least two items.
     */
    private var stateLabels: Array<String> = arrayOf()

    override fun getLayoutId2(): Int {
        return R.layout.dialog_voice_state
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        remoteMuteIcon = view.findViewById(R.id.remote_mute_icon)
        localMuteIcon = view.findViewById(R.id.local_mute_icon)
        remoteMuteText = view.findViewById(R.id.tv_remote_mute)
        localMuteText = view.findViewById(R.id.tv_local_mute)
        remoteMuteIcon?.setOnClickListener(this)
        localMuteIcon?.setOnClickListener(this)

        // Must be loaded before refreshStates, because both update methods index into it; fewer
        // than two entries would throw there.
        stateLabels = resources.getStringArray(R.array.voice_state)

        refreshStates()
    }

    private fun refreshStates() {
        updateRemoteMuteState()
        updateLocalMuteState()
    }

    /**
     * 更新音频选项界面的 远程扬声器 状态
     */
    @SuppressLint("SetTextI18n")
    private fun updateRemoteMuteState() {
        val state = stateLabels[1]
        // A set flag selects icon_voice_on and label 1, and a clear flag selects icon_voice_off
        // and label 0.
        if (FeatureConfig.getInstance().isMuteRemoteAudio) {
            remoteMuteIcon?.setImageResource(R.mipmap.icon_voice_on)
            remoteMuteText?.text = getString(R.string.audio_remote_state_title, state)
        } else {
            remoteMuteIcon?.setImageResource(R.mipmap.icon_voice_off)
            remoteMuteText?.text = getString(R.string.audio_remote_state_title, stateLabels[0])
        }
    }

    /**
     * 更新音频选项界面的 本地麦克风 状态
     */
    @SuppressLint("SetTextI18n")
    private fun updateLocalMuteState() {
        val state = stateLabels[1]
        // The microphone uses the same mapping: a set flag gives icon_mic_on and label 1.
        if (FeatureConfig.getInstance().isMuteLocalAudio) {
            localMuteIcon?.setImageResource(R.mipmap.icon_mic_on)
            localMuteText?.text = getString(R.string.audio_local_state_title, state)
        } else {
            localMuteIcon?.setImageResource(R.mipmap.icon_mic_off)
            localMuteText?.text = getString(R.string.audio_local_state_title, stateLabels[0])
        }
    }


    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        callback.invoke()
    }

    override fun onClick(v: View?) {
        // 远程扬声器开关
        if (v == remoteMuteIcon) {
            // The flag is flipped first and then read back, so the log, the audio call and the
            // redrawn row all see the new value. For example, false becomes true and
            // muteRemoteAudio(true) is called.
            FeatureConfig.getInstance().isMuteRemoteAudio = !FeatureConfig.getInstance().isMuteRemoteAudio
            Log.e("MiteeAudio", "mute remote = ${FeatureConfig.getInstance().isMuteRemoteAudio}")
            AudioControl.muteRemoteAudio(FeatureConfig.getInstance().isMuteRemoteAudio)
            // 更新音频选项界面的 远程扬声器 图标状态
            updateRemoteMuteState()
        }
        // 本地麦克风开关
        else if (v == localMuteIcon) {
            FeatureConfig.getInstance().isMuteLocalAudio = !FeatureConfig.getInstance().isMuteLocalAudio
            Log.e("MiteeAudio", "mute local = ${FeatureConfig.getInstance().isMuteLocalAudio}")
            // The microphone is muted through the shared TRTCCloud instance directly rather than
            // through AudioControl.
            TRTCCloud.sharedInstance(AppContextProvider.context).muteLocalAudio(FeatureConfig.getInstance().isMuteLocalAudio)
            // 更新音频选项界面的 本地麦克风 图标状态
            updateLocalMuteState()
        }
    }
}
