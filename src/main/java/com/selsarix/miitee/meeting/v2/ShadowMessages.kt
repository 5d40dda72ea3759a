/*
 * Builds a flat JSON object holding only the keys asked for, so a call with every value null gives
 * an empty object.
 */
package com.selsarix.miitee.meeting.v2

import com.alibaba.fastjson.JSONObject

/**
 * The state a member asks a large screen to take, as the screen's shadow holds it: voice_vol,
 * media_vol and mic_state ("1" on, "0" off); only the values given are in the message.
 */
object ShadowMessages {
    fun build(voice: String? = null, media: String? = null, mic: String? = null): String {
        val desired = JSONObject()
        voice?.let { desired["voice_vol"] = it }
        media?.let { desired["media_vol"] = it }
        mic?.let { desired["mic_state"] = it }
        return desired.toJSONString()
    }

    /**
     * Same as build with named arguments: buildMessage(micState = "1") gives {"mic_state":"1"}.
     */
    fun buildMessage(voiceVol: String? = null, mediaVol: String? = null, micState: String? = null): String =
        build(voiceVol, mediaVol, micState)
}
