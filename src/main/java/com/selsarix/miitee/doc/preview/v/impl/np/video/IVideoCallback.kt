/*
 * Receives playback life-cycle notifications from an IVideoHelper through its callback field.
 */
package com.selsarix.miitee.doc.preview.v.impl.np.video

interface IVideoCallback {
    fun onPlayPrepare()
    fun onPlayRender()
    fun onPlayComplete()
    fun onBufferingUpdate(percent: Int)
    fun onError(what: Int, extra: Int)
    fun onSeekComplete()
}
