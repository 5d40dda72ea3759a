/*
 * Plain JUnit tests of KeyCombinationMatcher, whose tryToMatchKey returns true only on the key
 * that completes its combination and then posts a TVBackdoorStartEvent. The test instance
 * subscribes itself to the default EventBus around each test and counts events in opened. In
 * EventBus's default posting mode the subscriber runs during the post, so the count is current
 * when it is asserted.
 */
package com.selsarix.mitee.component

import android.view.KeyEvent
import com.selsarix.miitee.event.TVBackdoorStartEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class KeyCombinationMatcherTest {

    /**
     * JUnit builds a new instance for each test, so the count starts at zero every time.
     */
    private var opened = 0

    @Subscribe
    fun onBackdoor(event: TVBackdoorStartEvent) {
        opened++
    }

    @Before
    fun register() = EventBus.getDefault().register(this)

    @After
    fun unregister() = EventBus.getDefault().unregister(this)

    private val up = KeyEvent.KEYCODE_DPAD_UP
    private val down = KeyEvent.KEYCODE_DPAD_DOWN
    private val left = KeyEvent.KEYCODE_DPAD_LEFT
    private val right = KeyEvent.KEYCODE_DPAD_RIGHT

    @Test
    fun theSequenceOpensTheBackdoorEvenAfterStrayKeys() {
        val matcher = object : KeyCombinationMatcher() {}
        // an extra up before the sequence, then the sequence itself
        val keys = listOf(up, up, up, down, down, left, right, left)
        // Every one of these returns false; together with the final right, the last eight keys are
        // up, up, down, down, left, right, left, right, so the stray first up must not spoil the
        // match.
        keys.forEach { assertFalse(matcher.tryToMatchKey(it)) }
        assertTrue(matcher.tryToMatchKey(right))
        assertEquals(1, opened)
    }

    @Test
    fun aBrokenSequenceOpensNothing() {
        val matcher = object : KeyCombinationMatcher() {}
        // After up, up, down the next key is left instead of down, so the combination never
        // completes and no event is posted.
        listOf(up, up, down, left, down, left, right, left, right).forEach { matcher.tryToMatchKey(it) }
        assertEquals(0, opened)
    }
}
