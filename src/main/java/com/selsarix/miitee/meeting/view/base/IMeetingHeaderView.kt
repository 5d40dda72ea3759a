/*
 * Header operations driven from outside: starting the meeting timer from a start time, muting,
 * finishing, choosing the audio output and showing the room code.
 */
package com.selsarix.miitee.meeting.view.base

import com.selsarix.miitee.homepage.FeatureConfig

/**
 * ================================================
 * 　　　　　　　　 く__ﾉ
 * <p>
 * <p> 文件描述：会议室头视图操作接口
 * ================================================
 */
interface IMeetingHeaderView {

    fun beginChronography(beginTime: Long)

    fun muteMic(mute: Boolean)

    fun finishMeeting()

    fun choiceAudioDevice(state: FeatureConfig.VOICE_STATE)

    fun setRoomCode(code: String?)
}
