/*
 * Runs a task on the cached io pool through MiteeIOThread.
 */
package com.selsarix.mitee.http.utils

object AsyncExecutor {
    fun execute(task: Runnable) = MiteeIOThread.execute(task)
}
