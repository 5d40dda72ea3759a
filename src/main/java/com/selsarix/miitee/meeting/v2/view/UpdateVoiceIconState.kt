/*
 * Maps the call and microphone flags to a numeric call status stored on the fragment and sets both
 * voice buttons to matching icons.
 */
package com.selsarix.miitee.meeting.v2.view

import android.util.Log
import com.selsarix.miitee.R

internal fun updateVoiceIconState(fragment: ToolsFragment, joinCall: Boolean, muteMic: Boolean) {
    if (joinCall) {
        // muteMic is only read while in a call; a muted flag outside a call still gives status 0.
        if (muteMic) {
            // 2: 通话中，麦克风静音
            fragment.callStatus = 2
            fragment.quickActionButton?.setImageResource(R.drawable.icon_toggle_voice_mute)
            fragment.bottomRightButton?.setImageResource(R.drawable.icon_voice_btn_mute)
        } else {
            // 1: 通话中，正在讲话
            fragment.callStatus = 1
            fragment.quickActionButton?.setImageResource(R.drawable.icon_toggle_voice_talking)
            fragment.bottomRightButton?.setImageResource(R.drawable.icon_voice_btn_talking)
        }
    } else {
        // 0: 未加入通话
        fragment.callStatus = 0
        fragment.quickActionButton?.setImageResource(R.drawable.icon_toggle_voice_off)
        fragment.bottomRightButton?.setImageResource(R.drawable.icon_toggle_voice_off)
    }
    Log.d("MiteeSpeech", "after updateVoiceIcon, callStatus=${fragment.callStatus}")
}
