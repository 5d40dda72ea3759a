/*
 * Pairs the commands a renderer sends to a player with the Callback the player uses to report
 * back. PlayController implements both sides.
 */
package com.selsarix.mitee.container.video.player

/**
 * The video a DLNA controller plays on this screen: what the renderer's play, pause and stop reach.
 */
interface DmrPlayer {
    fun resume()
    fun pause(fromUser: Boolean = false)
    fun stop()
    fun getCurrentPosition(): Int
    fun getDuration(): Int

    /** What the video tells the renderer, so the controller sees the state change. */
    interface Callback {
        fun onPlay()
        fun onPause()
        fun release()
    }
}
