package com.selsarix.mitee

import com.selsarix.miitee.homepage.FeatureConfig

/**
 * The meeting's starting settings, read from the meeting audio flags.
 */
class MeetingConfig private constructor() {

    fun isMuteByDefault(): Boolean = FeatureConfig.getInstance().isMuteLocalAudio

    companion object {
        @JvmStatic
        val instance = MeetingConfig()
    }
}
