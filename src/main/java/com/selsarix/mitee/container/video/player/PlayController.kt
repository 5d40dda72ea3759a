/*
 * Adds opening, seeking, muting and setup calls to the renderer interfaces, and maps the
 * renderer's commands onto them by default. resume and pause become setPlaying, and
 * getCurrentPosition narrows getPosition to Int.
 */
package com.selsarix.mitee.container.video.player

import com.selsarix.mitee.CloudScene
import com.selsarix.mitee.http.data.room.share.VideoMediaState

/**
 * Plays one shared video on a player view; positions are in ms.
 */
interface PlayController : DmrPlayer, DmrPlayer.Callback {
    fun open(url: String, position: Int)
    /**
     * With a null url nothing happens; otherwise open runs at the given position, which defaults
     * to 0.
     */
    fun play(url: String?, position: Int = 0) {
        if (url != null) open(url, position)
    }
    fun setPlaying(playing: Boolean)
    fun isPlaying(): Boolean
    fun isPrepared(): Boolean
    fun seekTo(position: Int, fromUser: Boolean)
    fun getPosition(): Long
    fun currentPosition(): Long = getPosition()
    fun setMuted(muted: Boolean)
    fun setAutoPlay(autoPlay: Boolean)
    fun setListener(listener: PlayerListener?)
    fun applyMediaState(state: VideoMediaState?)
    fun setScene(scene: CloudScene)
    fun setIsSelf(self: Boolean)
    fun setFlag(flag: Boolean)
    fun isLooping(): Boolean

    override fun resume() = setPlaying(true)
    override fun pause(fromUser: Boolean) = setPlaying(false)
    override fun getCurrentPosition(): Int = getPosition().toInt()
    /**
     * The play and pause callbacks do nothing unless an implementation overrides them.
     */
    override fun onPlay() {}
    override fun onPause() {}
}
