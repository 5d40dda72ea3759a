/*
 * One shared Reader fetches over URLConnection with ten-second connect and read timeouts. It falls
 * back to its copy in the app's files directory.
 */
package com.selsarix.mitee.tv.privacy

import android.content.Context
import android.util.Log
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Reads the large screen's agreement and privacy texts.
 */
object AttachedCheck {

    val reader = Reader()

    /**
     * Reads a text from its address and keeps a copy under fileName; when the address gives
     * nothing, the copy from the last good read stands in, and without one the text is empty.
     * Blocks, so it runs off the main thread.
     */
    class Reader {

        fun read(context: Context, url: String, fileName: String): String {
            val copy = File(context.filesDir, fileName)
            try {
                val connection = URL(url).openConnection()
                connection.connectTimeout = TIMEOUT_MS
                connection.readTimeout = TIMEOUT_MS
                try {
                    // A non-HTTP connection is read as it is. An HTTP status other than 200 reads
                    // nothing and falls back to the copy.
                    if (connection !is HttpURLConnection || connection.responseCode == HttpURLConnection.HTTP_OK) {
                        val text = connection.getInputStream().bufferedReader().use { it.readText() }
                        // Written before returning, so the next failed read returns this text.
                        copy.writeText(text)
                        return text
                    }
                } finally {
                    (connection as? HttpURLConnection)?.disconnect()
                }
            } catch (e: IOException) {
                // Only IOException is caught; a timeout or an unreachable host, for example, ends
                // in the copy.
                Log.d("MiteeTV", "read $url failed: $e")
            }
            return if (copy.exists()) copy.readText() else ""
        }
    }

    private const val TIMEOUT_MS = 10_000
}
