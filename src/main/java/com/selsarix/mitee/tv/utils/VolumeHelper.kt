/*
 * Turns a phone's volume message into one step of the media stream through AudioManager.
 */
package com.selsarix.mitee.tv.utils

import android.content.Context
import android.media.AudioManager
import android.util.Log
import com.selsarix.mitee.imlib.IMiteeMsg
import org.json.JSONObject

object VolumeHelper {
    /**
     * A phone's volume key sent to the screen: content {"do":"up"} or {"do":"down"} moves the media
     * volume one step and shows the system volume bar; anything else is ignored.
     */
    fun handleVolumeMsg(context: Context, msg: IMiteeMsg) {
        val direction = try {
            // optString gives "" for a missing key, so a message without "do" returns here
            // quietly.
            when (JSONObject(msg.content).optString("do")) {
                "up" -> AudioManager.ADJUST_RAISE
                "down" -> AudioManager.ADJUST_LOWER
                else -> return
            }
        } catch (e: Exception) {
            // Reached when content is not a JSON object; nothing is adjusted.
            Log.w("MiteeTV", "volume msg without a direction: ${msg.content}")
            return
        }
        (context.getSystemService(Context.AUDIO_SERVICE) as AudioManager)
            .adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, AudioManager.FLAG_SHOW_UI)
    }
}
