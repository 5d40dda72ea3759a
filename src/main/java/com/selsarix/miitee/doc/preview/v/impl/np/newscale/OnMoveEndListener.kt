package com.selsarix.miitee.doc.preview.v.impl.np.newscale

import android.graphics.Matrix

/**
 * Interface definition for callback to be invoked when a move event is fired.
 */
interface OnMoveEndListener {
    /**
     * image at move end status
     */
    fun moveEnd(matrix: Matrix, orientation: Int)

    /**
     * Invoked when a double tap is detected, separately from the move-end callback.
     */
    fun onDoubleTap()
}
