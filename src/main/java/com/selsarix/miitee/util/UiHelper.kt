/*
 * Launches a block on the IO or main dispatcher in the caller's scope and returns its Job, as
 * UI.launch and UI.runOnMain do.
 */
package com.selsarix.miitee.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object UiHelper {
    fun launchIo(scope: CoroutineScope, onRun: suspend CoroutineScope.() -> Unit): Job =
        scope.launch(Dispatchers.IO, block = onRun)

    fun runOnUi(scope: CoroutineScope, block: suspend CoroutineScope.() -> Unit): Job =
        scope.launch(Dispatchers.Main, block = block)
}
