/*
 * Reads and sets the voice-call and music stream volumes through the system AudioManager. Setting
 * a volume clamps it to the stream's range and shows no volume UI.
 */
package com.selsarix.mitee.tv.control

import android.content.Context
import android.media.AudioManager
import com.selsarix.mitee.user.UserGlobal

/**
 * The screen's volumes as the phone sets them through the shadow: the voice volume (the meeting's
 * sound, on the call stream) and the media volume.
 */
object AudioControl {
    private val audioManager: AudioManager
        get() = UserGlobal.appContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    fun setVolume(volume: Int) = set(AudioManager.STREAM_VOICE_CALL, volume)

    fun setMediaVolume(volume: Int) = set(AudioManager.STREAM_MUSIC, volume)

    fun getVolume(): Int = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL)

    fun getMediaVolume(): Int = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)

    fun getMaxVolume(): Int = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL)

    fun getMaxMediaVolume(): Int = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)

    private fun set(stream: Int, volume: Int) {
        // For example, asking for 20 on a stream whose max is 15 sets 15, and -1 sets 0. Flags 0
        // means no UI and no sound.
        audioManager.setStreamVolume(stream, volume.coerceIn(0, audioManager.getStreamMaxVolume(stream)), 0)
    }
}
