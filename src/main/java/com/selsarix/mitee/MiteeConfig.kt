package com.selsarix.mitee

/**
 * The large screen's meeting settings.
 */
object MiteeConfig {

    /** The width, in design pixels, that the large-screen layouts are drawn for. */
    const val DESIGN_WIDTH = 1920

    /** TRTC's default audio quality (TRTCCloudDef.TRTC_AUDIO_QUALITY_DEFAULT). */
    private const val AUDIO_QUALITY_DEFAULT = 2

    @Volatile
    private var autoOpenMic = true

    /** Whether the large screen's mic opens unmuted once a mic is there. */
    @JvmStatic
    fun isTvMicDefaultOn(): Boolean = true

    @JvmStatic
    fun setAutoOpenMic(open: Boolean) {
        autoOpenMic = open
    }

    @JvmStatic
    fun getAudioQuality(): Int = AUDIO_QUALITY_DEFAULT
}
