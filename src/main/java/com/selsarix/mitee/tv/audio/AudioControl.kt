/*
 * Keeps the mute and suspend flags and ORs them on every change; the volume calls only hand on.
 */
package com.selsarix.mitee.tv.audio

/**
 * The large screen's audio in a meeting. Its mic is open only when it is neither muted nor
 * suspended (no device or no rights); what it hears goes through the TRTC room, the system volume
 * is the media stream. Hands on to trtc.AudioControl and control.AudioControl.
 */
object AudioControl {
    private val trtc get() = com.selsarix.mitee.tv.trtc.AudioControl.instance
    private val system = com.selsarix.mitee.tv.control.AudioControl
    private var mute = false
    private var micSuspended = false

    fun setMute(mute: Boolean) {
        this.mute = mute
        // For example, setMute(false) while micSuspended is true still passes true, so the mic
        // stays closed until setMicSuspended(false).
        trtc.muteLocalAudio(mute || micSuspended)
    }

    fun isMute(): Boolean = mute

    fun setMicSuspended(suspended: Boolean) {
        micSuspended = suspended
        trtc.muteLocalAudio(mute || suspended)
    }

    /**
     * muteRemoteAudio and setTrtcMute do the same thing.
     */
    fun muteRemoteAudio(mute: Boolean) = trtc.muteRemoteAudio(mute)

    fun setTrtcMute(mute: Boolean) = trtc.muteRemoteAudio(mute)

    fun getTrtcVolume(): Int = trtc.getCurrentVolume()

    fun setTrtcVolume(volume: Int) = trtc.setVolume(volume)

    fun getMaxTrtcVolume(): Int = trtc.getMaxVolume()

    fun getSystemVolume(): Int = system.getMediaVolume()

    fun setSystemVolume(volume: Int) = system.setMediaVolume(volume)

    fun getMaxSystemVolume(): Int = system.getMaxMediaVolume()
}
