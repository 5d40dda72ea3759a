/*
 * SurfaceController calls onPlayPrepare before onPlayStart, and uses onError for sources it could
 * not open.
 */
package com.selsarix.mitee.container.video.player

/**
 * What a player built on a plain surface tells its container.
 */
interface PlayerListener {
    fun onPlayStart()
    fun onPlayPrepare()
    fun onPlayEnd()
    fun onError(errorCode: Int, extra: Int)
    fun onBufferingUpdate(percent: Int)
    fun onSeekComplete()
}
