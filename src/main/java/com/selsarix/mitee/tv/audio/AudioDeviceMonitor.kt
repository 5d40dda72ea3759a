/*
 * Keeps the product names of the first input and first output device, and compares them with the
 * system's lists each time a device is added or removed. Only a change is passed on, to the
 * listeners and as one AudioDeviceChangedEvent. startMonitor must run before any change is seen. A
 * listener added later is told the current state at once.
 */
package com.selsarix.mitee.tv.audio

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import com.selsarix.mitee.event.AudioDeviceChangedEvent
import com.selsarix.mitee.user.UserGlobal
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Watches the screen's microphones and speakers: listeners hear when one becomes available or the
 * last one goes, and AudioDeviceChangedEvent carries each change to the shadow.
 */
object AudioDeviceMonitor {

    interface AudioDeviceListener {
        fun onInputAudioAvailable(name: String?)

        fun onInputAudioUnavailable()

        fun onOutputAudioAvailable(name: String?)

        fun onOutputAudioUnavailable()
    }

    private val listeners = CopyOnWriteArraySet<AudioDeviceListener>()
    private var started = false
    /**
     * Null means no device of that kind. Only this name is compared, so a new device with the same
     * product name counts as no change.
     */
    private var input: String? = null
    private var output: String? = null

    private val audioManager: AudioManager
        get() = UserGlobal.appContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /**
     * Registered with a main-looper Handler, so refreshes from system changes run on the main
     * thread.
     */
    private val callback = object : AudioDeviceCallback() {
        override fun onAudioDevicesAdded(addedDevices: Array<out AudioDeviceInfo>?) = refresh()

        override fun onAudioDevicesRemoved(removedDevices: Array<out AudioDeviceInfo>?) = refresh()
    }

    fun addListener(listener: AudioDeviceListener) {
        listeners.add(listener)
        // A new listener gets the current state at once, either available with the name or
        // unavailable, before any change.
        input?.let { listener.onInputAudioAvailable(it) } ?: listener.onInputAudioUnavailable()
        output?.let { listener.onOutputAudioAvailable(it) } ?: listener.onOutputAudioUnavailable()
    }

    fun removeListener(listener: AudioDeviceListener) {
        listeners.remove(listener)
    }

    @Synchronized
    fun startMonitor() {
        // Keeps the callback from being registered twice.
        if (started) return
        started = true
        audioManager.registerAudioDeviceCallback(callback, Handler(Looper.getMainLooper()))
        // Reads the devices now, so input and output hold the current state straight after
        // starting.
        refresh()
    }

    fun hasMicPermission(): Boolean =
        UserGlobal.appContext.checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED

    @Synchronized
    private fun refresh() {
        val newInput = audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS).firstOrNull()?.productName?.toString()
        val newOutput = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS).firstOrNull()?.productName?.toString()
        // Worked out before input and output are overwritten, so a change of either one gives one
        // event.
        val changed = newInput != input || newOutput != output
        if (newInput != input) {
            input = newInput
            listeners.forEach { l -> newInput?.let { l.onInputAudioAvailable(it) } ?: l.onInputAudioUnavailable() }
        }
        if (newOutput != output) {
            output = newOutput
            listeners.forEach { l -> newOutput?.let { l.onOutputAudioAvailable(it) } ?: l.onOutputAudioUnavailable() }
        }
        if (changed) {
            // The third flag is true only when there is an input and the system microphone is not
            // muted. For example, a mic plugged in while the mic is muted gives true, then the
            // output flag, then false.
            EventBus.getDefault().post(
                AudioDeviceChangedEvent(newInput != null, newOutput != null, newInput != null && !audioManager.isMicrophoneMute, newOutput != null)
            )
        }
    }
}
