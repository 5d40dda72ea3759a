/*
 * Checks two thread helpers under Robolectric: ThreadUtils2.runOnUiThread hands a worker's task to
 * the main looper, and ThreadUtils.postDelayed runs tasks off the main looper, while cancel drops
 * a pending one.
 */
package com.selsarix.mitee.http.utils

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ThreadUtilsTest {

    @Test
    fun uiTasksFromAWorkerRunOnTheMainLooper() {
        var ranOn: Looper? = null
        // The worker is joined before idling, so the task has been posted; it runs only when the
        // main looper is idled on the next line.
        Thread { ThreadUtils2.runOnUiThread { ranOn = Looper.myLooper() } }.apply { start(); join() }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Looper.getMainLooper(), ranOn)
    }

    @Test
    fun aCancelledDelayedTaskNeverRuns() {
        var cancelledRan = false
        var ranOn: Looper? = null
        val done = CountDownLatch(1)
        val cancelled = Runnable { cancelledRan = true }
        ThreadUtils.postDelayed(1000, cancelled)
        ThreadUtils.postDelayed(1000) { ranOn = Looper.myLooper(); done.countDown() }
        // cancel is given the same Runnable instance that was posted, so the lambda posted next
        // stays scheduled.
        ThreadUtils.cancel(cancelled)
        // Moves the clock past the 1000 ms delay so that due tasks can run; the latch then waits
        // for the surviving task on its own thread.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))

        assertTrue(done.await(5, TimeUnit.SECONDS))
        assertFalse(cancelledRan)
        assertNotEquals(Looper.getMainLooper(), ranOn)
    }
}
