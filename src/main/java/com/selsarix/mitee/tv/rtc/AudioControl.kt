/*
 * Each call goes to the shared TRTCCloud for the app context. muteLocalAudio mutes this member's
 * mic, and muteAllRemoteAudio silences everyone heard.
 */
package com.selsarix.mitee.tv.rtc

import com.selsarix.mitee.user.UserGlobal
import com.tencent.trtc.TRTCCloud

/**
 * Mutes this member's mic, or all that it hears, in the meeting's TRTC room.
 */
object AudioControl {
    private fun cloud() = TRTCCloud.sharedInstance(UserGlobal.appContext)

    fun muteAllLocalAudio(mute: Boolean) = cloud().muteLocalAudio(mute)

    fun muteAllRemoteAudio(mute: Boolean) = cloud().muteAllRemoteAudio(mute)
}
