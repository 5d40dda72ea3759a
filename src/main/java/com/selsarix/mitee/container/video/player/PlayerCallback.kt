/*
 * Extends the GSY sample callback with one extra hook, empty by default, for subclasses that want
 * the time a seek ended at.
 */
package com.selsarix.mitee.container.video.player

import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack

/**
 * The player's callbacks, plus the end of a seek (ms).
 */
open class PlayerCallback : GSYSampleCallBack() {
    open fun onSeekComplete(time: Long) {}
}
