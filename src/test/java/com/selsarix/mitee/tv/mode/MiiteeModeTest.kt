/*
 * Checks that the enter and exit activities switch the device in and out of Miitee mode through
 * the guard. Each one finishes itself after its animation, leaving the guard's mode at "1" after
 * entering and "0" after exiting.
 */
package com.selsarix.mitee.tv.mode

import com.selsarix.testing.LargeScreen
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "television")
class MiiteeModeTest {

    @Test
    fun theGuardSwitchesTheDeviceIntoAndOutOfMiiteeModeAfterTheAnimation() {
        LargeScreen.start()
        val guard = LargeScreen.guard()

        val enter = Robolectric.buildActivity(EnterMiiteeModeActivity::class.java).setup().get()
        // The mode is checked only once the activity has finished, which comes after its
        // animation.
        LargeScreen.until { enter.isFinishing }
        assertEquals("1", guard.miiteeMode)

        val exit = Robolectric.buildActivity(ExitMiiteeModeActivity::class.java).setup().get()
        LargeScreen.until { exit.isFinishing }
        assertEquals("0", guard.miiteeMode)
    }
}
