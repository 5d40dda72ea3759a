/*
 * Creates the shared threads once, when the object is first used: a main-thread Handler, a cached
 * pool, a single-thread executor and a started HandlerThread. The many names for execute,
 * postDelayed and cancel are aliases that all reach the one worker Handler.
 */
package com.selsarix.mitee.http.utils

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The app's threads. Posts, delays and removals here go to one background worker thread, so a task
 * posted with postDelayed can be removed with cancel, remove or removeCallbacks. Main-thread work
 * goes through [main], plain background work through [io] and ordered work through [single]. The
 * other thread helpers (ThreadUtils2, MiteeUIThread, MiteeIOThread, AsyncExecutor, MiteeExecutors)
 * hand on to these.
 */
object ThreadUtils {

    @JvmField
    val main = Handler(Looper.getMainLooper())

    /**
     * Creates threads on demand and reuses idle ones, so tasks here run in parallel, in no set
     * order.
     */
    @JvmField
    val io: ExecutorService = Executors.newCachedThreadPool()

    /**
     * One thread, so a task starts only after the previous one ends.
     */
    @JvmField
    val single: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * getLooper returns null for a thread that is not yet alive, so start() runs first inside
     * apply.
     */
    @JvmField
    val worker = Handler(HandlerThread("mitee-worker").apply { start() }.looper)

    /**
     * Runs at once when already on the main thread.
     */
    @JvmStatic
    fun runOnMain(task: Runnable) {
        // Comparing loopers tells whether the caller is on the main thread; there the task runs
        // synchronously, before runOnMain returns.
        if (Looper.myLooper() == Looper.getMainLooper()) task.run() else main.post(task)
    }

    @JvmStatic
    fun execute(task: Runnable) {
        worker.post(task)
    }

    @JvmStatic
    fun post(task: Runnable) = execute(task)

    @JvmStatic
    fun submit(task: Runnable) = execute(task)

    @JvmStatic
    fun runAsync(task: Runnable) = execute(task)

    @JvmStatic
    fun runOnBackground(task: Runnable) = execute(task)

    @JvmStatic
    fun runOnWorker(task: Runnable) = execute(task)

    @JvmStatic
    fun postDelayed(delayMillis: Long, task: Runnable) {
        worker.postDelayed(task, delayMillis)
    }

    @JvmStatic
    fun executeDelayed(delayMillis: Long, task: Runnable) = postDelayed(delayMillis, task)

    @JvmStatic
    fun runDelayed(delayMillis: Long, task: Runnable) = postDelayed(delayMillis, task)

    @JvmStatic
    fun cancel(task: Runnable) {
        // removeCallbacks drops every pending post of this exact Runnable instance, not of an
        // equal one, and cannot stop a task that is already running.
        worker.removeCallbacks(task)
    }

    @JvmStatic
    fun remove(task: Runnable) = cancel(task)

    @JvmStatic
    fun removeCallbacks(task: Runnable) = cancel(task)

    @JvmStatic
    fun runOnUiThread(task: Runnable) = runOnMain(task)
}
