/*
 * On the UI thread, discards the cached hide animation and plays a newly built one.
 */
package com.selsarix.miitee.order

internal class ResetHideAnimRunnable(private val listener: ConfirmDeleteListener) : Runnable {
    override fun run() {
        listener.dialog.hideAnimSet = null
        listener.dialog.hideBottomViewAnim()
    }
}
