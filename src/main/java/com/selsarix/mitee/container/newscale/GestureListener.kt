package com.selsarix.mitee.container.newscale

import android.graphics.Matrix

interface GestureListener {
    fun onDoubleTap()

    /**
     * The matrix is the one shown when the drag or pinch ended.
     */
    fun onMoveEnd(m: Matrix, scene: Int)
}
