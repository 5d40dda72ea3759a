/*
 * Robolectric tests of the board lifecycle in the WhiteBoardSdk singleton. createBoard returns a
 * board at once and reports through its completion lambda and through added BoardEventListeners,
 * which in these tests are heard only after the main looper is idled. A created board must report
 * init and then history sync, in that order. A board released before the looper runs must report
 * nothing.
 */
package com.selsarix.mitee.container

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.selsarix.mitee.container.whiteboard.BoardEventListener
import com.selsarix.mitee.container.whiteboard.WhiteBoardSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WhiteBoardSdkTest {

    @Test
    fun aCreatedBoardIsReadyAfterItsHistorySyncs() {
        val heard = mutableListOf<String>()
        var created: Any? = null
        // A zero code counts as success and keeps the controller handed back; any other code
        // leaves created null.
        val board = WhiteBoardSdk.getInstance().createBoard(
            RuntimeEnvironment.getApplication(), 1400000000, "im-uid", "sig", 42
        ) { code, _, controller -> created = if (code == 0) controller else null }
        board.addCallback(object : BoardEventListener() {
            override fun onTEBInit() { heard.add("init") }
            override fun onTEBHistroyDataSyncCompleted() { heard.add("synced") }
        })
        shadowOf(Looper.getMainLooper()).idle()

        // The controller given to the callback must be the same object createBoard returned.
        assertSame(board, created)
        assertEquals(listOf("init", "synced"), heard)
    }

    @Test
    fun aReleasedBoardTellsNothing() {
        val heard = mutableListOf<String>()
        // A null callback is passed here because only the listener matters.
        val board = WhiteBoardSdk.getInstance().createBoard(
            RuntimeEnvironment.getApplication(), 1400000000, "im-uid", "sig", 43, null
        )
        board.addCallback(object : BoardEventListener() {
            override fun onTEBInit() { heard.add("init") }
        })
        // Released before idling, so the pending init event is never delivered.
        WhiteBoardSdk.getInstance().release()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(emptyList<String>(), heard)
    }
}
