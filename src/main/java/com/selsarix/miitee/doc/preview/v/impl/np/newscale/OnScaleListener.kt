package com.selsarix.miitee.doc.preview.v.impl.np.newscale

import com.selsarix.miitee.event.NotifyImageEvent

/**
 * Interface definition for callback to be invoked when a scale event is fired.
 */
interface OnScaleListener {
    /**
     * The event argument is nullable, so implementations must cope with a missing event.
     */
    fun onScaleEvent(inScale: Boolean, ev: NotifyImageEvent?)
}
