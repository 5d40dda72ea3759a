/*
 * Registers one receiver for the system's volume-changed broadcast. On each broadcast it sends
 * both current stream volumes to MqttStatus.
 */
package com.selsarix.mitee.tv.control

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.selsarix.mitee.tv.MqttStatus

/**
 * Remote control of the screen: volume changes made on the screen are reported to the shadow, so
 * the phone shows the volumes the screen has.
 */
object ControlInitializer {
    private const val VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION"
    private var registered = false

    private val volumeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Both volumes are sent as strings whichever stream changed, so the shadow gets the
            // pair each time.
            MqttStatus.updateProperties(
                mapOf(
                    "voice_vol" to AudioControl.getVolume().toString(),
                    "media_vol" to AudioControl.getMediaVolume().toString()
                )
            )
        }
    }

    @Synchronized
    fun init(context: Context) {
        // Prevents a second registration. The receiver stays on the application context for the
        // app's life.
        if (registered) return
        registered = true
        context.applicationContext.registerReceiver(volumeReceiver, IntentFilter(VOLUME_CHANGED_ACTION))
    }
}
