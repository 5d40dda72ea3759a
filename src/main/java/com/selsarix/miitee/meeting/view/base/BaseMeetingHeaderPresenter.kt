/*
 * Forwards header actions to an IMeetingHeaderView: starting the chronometer, muting, finishing
 * the meeting and choosing the audio device. Each method makes exactly one call on the view, and
 * every call does nothing when the view is null.
 */
package com.selsarix.miitee.meeting.view.base

import com.selsarix.miitee.homepage.FeatureConfig

/**
 * ================================================
 * 　　　　　　　　 く__ﾉ
 * <p>
 * <p> 文件描述：会议头部视图控制类
 * ================================================
 */
class BaseMeetingHeaderPresenter(private val iView: IMeetingHeaderView?) {

    fun beginChronography(beginTime: Long) {
        iView?.beginChronography(beginTime)
    }

    fun muteMic(mute: Boolean) {
        iView?.muteMic(mute)
    }

    fun finishMeeting() {
        iView?.finishMeeting()
    }

    fun choiceAudioDevice(state: FeatureConfig.VOICE_STATE) {
        iView?.choiceAudioDevice(state)
    }

}
