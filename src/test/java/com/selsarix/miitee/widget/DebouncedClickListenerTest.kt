/*
 * Checks that DebouncedClickListener drops a second click at the same clock time and passes a
 * click 500 ms later on to onSingleClick.
 */
package com.selsarix.miitee.widget

import android.view.View
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DebouncedClickListenerTest {

    @Test
    fun clicksInsideTheWindowAreDroppedAndReachOnSingleClickOtherwise() {
        var clicks = 0
        val listener = object : DebouncedClickListener() {
            override fun onSingleClick(v: View?) {
                clicks++
            }
        }
        val view = View(RuntimeEnvironment.getApplication())

        listener.onClick(view)
        // The second click comes at the same system clock time and is dropped.
        listener.onClick(view)
        assertEquals(1, clicks)

        // After 500 ms, a click reaches onSingleClick again.
        ShadowSystemClock.advanceBy(Duration.ofMillis(500))
        listener.onClick(view)
        assertEquals(2, clicks)
    }
}
