/*
 * Runs on the UI thread after a load: it hides the loading state and redraws the list.
 */
package com.selsarix.miitee.order

internal class LoadFileDoneRunnable(private val task: LoadFileDataRunnable) :Runnable{
    override fun run() {
        task.dialog.dismissLoading()
        task.dialog.refreshUI()
    }
}
