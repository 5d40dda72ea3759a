/*
 * Controls the call audio through TRTC's shared cloud instance. The instance is fetched again on
 * every call rather than held. All callers share the one AudioControl instance.
 */
package com.selsarix.mitee.tv.trtc

import com.selsarix.mitee.user.UserGlobal
import com.tencent.trtc.TRTCCloud

/**
 * The audio of a call in the meeting's TRTC room: this member's mic, what it hears and how loud
 * (0 to getMaxVolume()).
 */
class AudioControl private constructor() {
    /**
     * Holds only what muteLocalAudio last set. It starts false and is never read back from TRTC.
     */
    private var muteLocal = false

    private fun cloud() = TRTCCloud.sharedInstance(UserGlobal.appContext)

    fun muteLocalAudio(mute: Boolean) {
        muteLocal = mute
        cloud().muteLocalAudio(mute)
    }

    fun isMuteLocal(): Boolean = muteLocal

    fun muteRemoteAudio(mute: Boolean) = cloud().muteAllRemoteAudio(mute)

    fun getMaxVolume(): Int = 100

    fun getCurrentVolume(): Int = cloud().audioPlayoutVolume

    fun setVolume(volume: Int) {
        cloud().audioPlayoutVolume = volume
    }

    companion object {
        val instance = AudioControl()
    }
}
