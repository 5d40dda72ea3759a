/*
 * Checks how TraceReporter builds traceparent strings in the W3C layout of version, trace id, span
 * id and flags. report keeps one trace id per named span until end is called. reportWithParent
 * takes over a caller's trace id when the parent is well formed, and starts a new trace when it is
 * not.
 */
package com.selsarix.mitee.tracing

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TraceReporterTest {
    private val reporter = TraceReporter.getInstance()
    /**
     * Takes the second dash-separated field, which is the trace id.
     */
    private fun trace(traceparent: String) = traceparent.split("-")[1]

    @Test
    fun eventsOfASpanShareOneTraceUntilItEnds() {
        reporter.begin("Media")
        val first = reporter.report("Media", "Start", null, true, 200)
        val second = reporter.report("Media", "LoadEnd", mapOf("UID" to "u1"), false, 471020)
        assertTrue(Regex("00-[0-9a-f]{32}-[0-9a-f]{16}-01").matches(first))
        assertEquals(trace(first), trace(second))
        // Same trace but a fresh span id for each event, so the two strings differ.
        assertNotEquals(first, second)
        reporter.end("Media")
        assertNotEquals(trace(first), trace(reporter.report("Media", "Start", null, true, 200)))
    }

    @Test
    fun theCallersTraceIsJoinedAndABadParentIgnored() {
        // A well-formed parent: version 00, a 32-hex trace id, a 16-hex span id and flags 01.
        val parent = "00-" + "ab".repeat(16) + "-" + "cd".repeat(8) + "-01"
        val received = reporter.reportWithParent(parent, "Invite", "ReceiveCall", null, true, 200)
        assertEquals("ab".repeat(16), trace(received))
        // A later report under the same name stays in the adopted trace without the parent being
        // passed again.
        assertEquals("ab".repeat(16), trace(reporter.report("Invite", "JoinEnd", null, false, -10086)))
        reporter.end("Invite")
        // After end, a malformed parent is not adopted and a new trace starts instead.
        assertNotEquals("ab".repeat(16), trace(reporter.reportWithParent("not-a-parent", "Invite", "ReceiveCall", null, true, 200)))
    }
}
