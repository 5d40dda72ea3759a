/*
 * Routes background work to ThreadUtils: plain tasks go to the io pool, delayed ones to the worker
 * thread, and ordered ones to the single executor.
 */
package com.selsarix.mitee.http.utils

/**
 * Background work. A delayed task waits on the worker thread, so removeTask drops it while it
 * waits; a task already handed to the pool runs.
 */
object MiteeIOThread {

    @JvmStatic
    fun execute(task: Runnable) {
        ThreadUtils.io.execute(task)
    }

    @JvmStatic
    fun execute(delayMillis: Long, task: Runnable) = ThreadUtils.postDelayed(delayMillis, task)

    /**
     * Removes only from the worker thread's queue, so it pairs with the delayed form of execute.
     */
    @JvmStatic
    fun removeTask(task: Runnable) = ThreadUtils.cancel(task)

    /**
     * Tasks given here run one after another, in the order given.
     */
    @JvmStatic
    fun executeInSingleThread(task: Runnable) {
        ThreadUtils.single.execute(task)
    }
}
