/*
 * Wraps ThreadUtils.main under several names for the same three operations, and sends the
 * runOnUi-style names to ThreadUtils.runOnMain.
 */
package com.selsarix.mitee.http.utils

/**
 * Main-thread posts, delays and removals.
 */
object ThreadUtils2 {

    @JvmStatic
    fun post(task: Runnable) {
        // Always queues, even from the main thread, so the task runs after the current one;
        // runOnMain runs it inline there instead.
        ThreadUtils.main.post(task)
    }

    @JvmStatic
    fun execute(task: Runnable) = post(task)

    @JvmStatic
    fun task(task: Runnable) = post(task)

    @JvmStatic
    fun postDelayed(delayMillis: Long, task: Runnable) {
        ThreadUtils.main.postDelayed(task, delayMillis)
    }

    @JvmStatic
    fun runOnUiDelayed(delayMillis: Long, task: Runnable) = postDelayed(delayMillis, task)

    @JvmStatic
    fun runDelayed(delayMillis: Long, task: Runnable) = postDelayed(delayMillis, task)

    @JvmStatic
    fun remove(task: Runnable) {
        // Drops only pending main-thread posts of this instance; the worker thread's queue is
        // untouched.
        ThreadUtils.main.removeCallbacks(task)
    }

    @JvmStatic
    fun removeCallbacks(task: Runnable) = remove(task)

    @JvmStatic
    fun cancel(task: Runnable) = remove(task)

    @JvmStatic
    fun runOnUiThread(task: Runnable) = ThreadUtils.runOnMain(task)

    @JvmStatic
    fun runOnMainThread(task: Runnable) = ThreadUtils.runOnMain(task)

    @JvmStatic
    fun runOnMain(task: Runnable) = ThreadUtils.runOnMain(task)

    @JvmStatic
    fun runOnUi(task: Runnable) = ThreadUtils.runOnMain(task)
}
