package com.selsarix.mitee.config

object AppInfo {
    private var audioQuality = 2

    /**
     * The TRTC audio quality the large screen opens its mic with: 1 speech, 2 default, 3 music.
     */
    fun setAudioQuality(quality: Int) {
        audioQuality = quality
    }

    fun getAudioQuality(): Int = audioQuality
}
