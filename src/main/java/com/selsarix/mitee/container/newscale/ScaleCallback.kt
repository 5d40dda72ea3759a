package com.selsarix.mitee.container.newscale

import com.selsarix.miitee.event.NotifyImageEvent

/**
 * The event is null unless the user's own file left scale 1 or the centre.
 */
interface ScaleCallback {
    fun onScaleChanged(isScaled: Boolean, event: NotifyImageEvent?)
}
