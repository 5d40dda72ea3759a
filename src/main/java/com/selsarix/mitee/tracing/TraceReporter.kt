/*
 * Keeps one trace id per span name in a map under its own lock, and gives every event a new span
 * id; record logs the event and builds the returned traceparent. begin, or the first report or
 * reportWithParent, sets a span's trace, and end removes it.
 */
package com.selsarix.mitee.tracing

import android.util.Log
import java.security.SecureRandom

/**
 * Records trace events in W3C trace-context form and returns each event's traceparent,
 * "00-<trace id>-<span id>-01", for the next hop to carry. Events under one span name share a
 * trace from begin (or their first event) until end; reportWithParent joins the caller's trace.
 * The events go to the log, under the tag MiteeTrace.
 */
class TraceReporter private constructor() {
    private val traces = HashMap<String, String>()
    private val random = SecureRandom()

    fun begin(span: String) {
        synchronized(traces) { traces[span] = newId(16) }
    }

    fun end(span: String) {
        synchronized(traces) { traces.remove(span) }
    }

    fun report(span: String, event: String, attrs: Map<String, String>?, success: Boolean, code: Int): String {
        // getOrPut makes the trace on the first event when begin was not called.
        val traceId = synchronized(traces) { traces.getOrPut(span) { newId(16) } }
        return record(traceId, null, span, event, attrs, success, code)
    }

    /** A malformed parent starts no new trace of its own: the event is reported as by report. */
    fun reportWithParent(parent: String?, span: String, event: String, attrs: Map<String, String>?, success: Boolean, code: Int): String {
        val parts = parent?.split("-")
        // Accepts four dash-separated fields with a 32-char trace id and a 16-char parent id; null
        // or "00-abc-01" falls back to report.
        if (parts == null || parts.size != 4 || parts[1].length != 32 || parts[2].length != 16) {
            return report(span, event, attrs, success, code)
        }
        // The caller's trace replaces the span's, so later report calls stay in it.
        synchronized(traces) { traces[span] = parts[1] }
        return record(parts[1], parts[2], span, event, attrs, success, code)
    }

    private fun record(traceId: String, parentId: String?, span: String, event: String,
                       attrs: Map<String, String>?, success: Boolean, code: Int): String {
        val spanId = newId(8)
        Log.i(TAG, "span=$span event=$event trace=$traceId parent=${parentId ?: "-"} id=$spanId " +
                "success=$success code=$code attrs=${attrs ?: emptyMap()}")
        return "00-$traceId-$spanId-01"
    }

    /**
     * Two lowercase hex digits per byte: 16 bytes give 32 chars, 8 give 16.
     */
    private fun newId(bytes: Int) = ByteArray(bytes).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }

    companion object {
        private const val TAG = "MiteeTrace"
        private val instance = TraceReporter()

        @JvmStatic
        fun getInstance() = instance
    }
}
