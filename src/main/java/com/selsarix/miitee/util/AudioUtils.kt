/*
 * Switches the audio route for a call through AudioManager. choiceAudioModel checks for Bluetooth
 * first, then a wired headset, and calls one of the change methods. Every change method goes
 * through route, which sets communication mode, starts or stops Bluetooth SCO and sets the
 * speakerphone. Each call therefore replaces the previous route in full.
 */
package com.selsarix.miitee.util

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.media.AudioManager

/**
 * Routes call audio to the speaker, the earpiece, a wired headset or a Bluetooth headset.
 */
object AudioUtils {
    private fun audioManager(context: Context) =
        context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    fun isWiredHeadsetOn(context: Context) = audioManager(context).isWiredHeadsetOn

    /** A device without Bluetooth, or without the permission to ask, has no headset connected. */
    fun isBluetoothHeadsetOn(): Boolean = try {
        // getDefaultAdapter is null on a device without Bluetooth; the ?. call then yields null,
        // which does not equal STATE_CONNECTED, so the result is false.
        BluetoothAdapter.getDefaultAdapter()
            ?.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED
    } catch (e: SecurityException) {
        false
    }

    /** Picks the route: a Bluetooth headset first, then a wired one, else the speaker. */
    fun choiceAudioModel(context: Context) {
        when {
            isBluetoothHeadsetOn() -> changeToHeadset(context)
            isWiredHeadsetOn(context) -> changeToWireHeadset(context)
            else -> changeToSpeaker(context)
        }
    }

    fun changeToSpeaker(context: Context) = route(context, speaker = true, bluetooth = false)

    /**
     * Earpiece route: speaker off and no Bluetooth. These are the same settings as
     * changeToWireHeadset, so which device plays depends on whether a headset is plugged in.
     */
    fun changeToReceiver(context: Context) = route(context, speaker = false, bluetooth = false)

    /** With the speaker and Bluetooth off, a plugged-in headset takes the audio. */
    fun changeToWireHeadset(context: Context) = route(context, speaker = false, bluetooth = false)

    fun changeToHeadset(context: Context) = route(context, speaker = false, bluetooth = true)

    private fun route(context: Context, speaker: Boolean, bluetooth: Boolean) {
        val am = audioManager(context)
        // Communication mode is set first so the SCO and speaker settings below apply to
        // voice-call audio.
        am.mode = AudioManager.MODE_IN_COMMUNICATION
        // SCO is stopped on every non-Bluetooth route, so switching to the speaker releases the
        // headset link.
        if (bluetooth) am.startBluetoothSco() else am.stopBluetoothSco()
        // The SCO flag follows the same boolean, so it is on only while SCO was just started.
        am.isBluetoothScoOn = bluetooth
        am.isSpeakerphoneOn = speaker
    }
}
