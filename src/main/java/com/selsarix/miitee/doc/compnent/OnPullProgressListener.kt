package com.selsarix.miitee.doc.compnent

/**
 * A pull on the picture: its start, how far it has gone (0 to 1) and whether it ended far enough
 * to close.
 */
interface OnPullProgressListener {
    fun startPull()

    fun onProgress(progress: Float)

    fun stopPull(isFinish: Boolean)
}
