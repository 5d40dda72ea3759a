/*
 * Tests that RuntimeHelper.release finishes every other live activity while the activity passed in
 * stays open.
 */
package com.selsarix.runtime

import com.selsarix.miitee.base.BaseActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RuntimeHelperTest {

    @Test
    fun releaseFinishesEveryOtherScreen() {
        val home = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        val current = Robolectric.buildActivity(BaseActivity::class.java).setup().get()

        // Both activities are resumed when this runs. Only home, the one not passed in, must end
        // up finishing.
        RuntimeHelper.release(current)

        assertTrue(home.isFinishing)
        assertFalse(current.isFinishing)
    }
}
