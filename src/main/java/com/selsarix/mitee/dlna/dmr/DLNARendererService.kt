/*
 * Keeps the bound listeners and one renderer that forwards control requests through the handler.
 * Play, pause and seek go to every listener; stop goes to all of them and then posts a close
 * event. A new URI posts an open event instead of reaching the listeners. Position and duration
 * come from the first listener only. start replaces any running renderer, and onDestroy stops it.
 */
package com.selsarix.mitee.dlna.dmr

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.util.Log
import org.greenrobot.eventbus.EventBus
import stubs.upnp.MediaRenderer
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The DLNA renderer of a large screen in a meeting: a phone casts a video to it, which opens in the
 * meeting (DmrAVOpenEvent), and the phone's play, pause, seek and stop reach the screen's
 * callbacks. Bound by the meeting screen in its own process.
 */
class DLNARendererService : Service() {
    private val logTag = "MiteeDlna"
    private val binder = LocalBinder()
    /**
     * Copy-on-write, so listeners can be added or removed while the handler iterates over them.
     */
    private val callbacks = CopyOnWriteArrayList<DmrControlListener>()
    private var renderer: MediaRenderer? = null

    inner class LocalBinder : Binder() {
        fun getService(): DLNARendererService = this@DLNARendererService
    }

    private val handler = object : MediaRenderer.Handler {
        override fun onSetUri(uri: String?) {
            Log.d(logTag, "cast uri=$uri")
            EventBus.getDefault().post(DmrAVOpenEvent(uri, true))
        }

        override fun onPlay() = callbacks.forEach { it.play() }

        override fun onPause() = callbacks.forEach { it.pause() }

        override fun onStop() {
            callbacks.forEach { it.stop() }
            EventBus.getDefault().post(DmrAVCloseEvent())
        }

        override fun onSeek(position: Long) = callbacks.forEach { it.seek(position) }

        // Only the earliest added listener answers; with none registered, both getters report 0.
        override fun getPosition(): Long = callbacks.firstOrNull()?.getPosition() ?: 0L

        override fun getDuration(): Long = callbacks.firstOrNull()?.getDuration() ?: 0L
    }

    override fun onBind(intent: Intent?): IBinder = binder

    fun addCallback(callback: DmrControlListener) {
        // Adding the same listener twice keeps one entry, so it is not called twice per command.
        if (!callbacks.contains(callback)) callbacks.add(callback)
    }

    fun removeCallback(callback: DmrControlListener) {
        callbacks.remove(callback)
    }

    /** Announces the renderer under the device's id and name. */
    fun start(deviceId: String, deviceName: String) {
        Log.d(logTag, "start renderer $deviceName ($deviceId)")
        // Stopping the old renderer first keeps one announced device per service.
        renderer?.stop()
        // The id gets a uuid: prefix, so abc becomes uuid:abc.
        renderer = MediaRenderer.start("uuid:$deviceId", deviceName, handler)
    }

    fun stopRenderer() {
        Log.d(logTag, "stop renderer")
        renderer?.stop()
        renderer = null
    }

    override fun onDestroy() {
        stopRenderer()
        super.onDestroy()
    }
}
