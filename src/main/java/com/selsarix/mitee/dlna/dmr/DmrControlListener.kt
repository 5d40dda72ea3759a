/*
 * DLNARendererService calls play, pause, seek and stop on every listener, but reads position and
 * duration from the first only.
 */
package com.selsarix.mitee.dlna.dmr

/**
 * What the renderer asks of the screen playing a cast video. Times are in ms.
 */
interface DmrControlListener {
    fun play()
    fun pause()
    fun stop()
    fun seek(position: Long)
    fun getPosition(): Long
    fun getDuration(): Long
}
