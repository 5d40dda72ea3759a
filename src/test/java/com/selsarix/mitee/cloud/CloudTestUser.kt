/*
 * Shared helpers for the cloud tests: sign-in, polling the Robolectric main looper, uploading a
 * document through the app's sync path and writing small PDFs into the cache. waitFor and settle
 * both interleave simulated main-looper time with real sleeps, so that results posted to the main
 * thread from background work get delivered. upload relies on waitFor to see its listener fire.
 */
package com.selsarix.mitee.cloud

import android.os.Looper
import com.selsarix.miitee.cloud.CloudManagerFactory
import com.selsarix.miitee.cloud.FileDBManager
import com.selsarix.miitee.cloud.FileDataMaker
import com.selsarix.miitee.data.cloud.FileData
import com.selsarix.miitee.data.cloud.FileSyncState
import com.selsarix.miitee.homepage.newcloud.SimpleCloudListenerImpl
import com.selsarix.testing.PhoneUser
import com.selsarix.testing.StandIns
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** A signed-in phone user's cloud drive, and the files the tests put in it. */
object CloudTestUser {
    /** Signs a phone user in through the app's login (PhoneUser), its file table ready to open. */
    fun signIn() {
        // The room service is bound before the phone sign-in runs.
        StandIns.bindRoomService()
        PhoneUser.signIn()
    }

    /** Runs the main looper until check holds. */
    fun waitFor(timeoutMs: Long = 15000, check: () -> Boolean) {
        // The deadline is wall-clock time, 15 seconds by default; simulated looper time advances
        // separately, 50 ms per round.
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            // Idling first lets any callback already posted to the main thread run before check is
            // tested.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (check()) return
            // A real pause gives background threads time to post more work; once the deadline
            // passes an AssertionError fails the test.
            Thread.sleep(50)
        }
        throw AssertionError("timed out")
    }

    /** Lets the app's delayed work (refreshes after a network or login event) run out. */
    fun settle() {
        // Twenty rounds advance the main looper by 4 seconds of simulated time and sleep about 2
        // seconds of real time.
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            Thread.sleep(100)
        }
    }

    /** A local document, uploaded the way the cloud tab adds a file; returns its record. */
    fun upload(file: File): FileData {
        val data = FileDataMaker.createDocFileData(file, "")
        // The record is marked UPLOADING and inserted before startSync; the insert runs on its own
        // thread and is joined, so the row exists when syncing begins.
        data.syncState = FileSyncState.UPLOADING
        Thread { FileDBManager.getInstance().addFileData(data) }.apply { start(); join() }
        var done: FileData? = null
        CloudManagerFactory.getCloudManager().startSync(mutableListOf(data), data.fileCategory, object : SimpleCloudListenerImpl() {
            override fun uploadFinish(data: MutableList<FileData>?) {
                done = data?.firstOrNull()
            }
        })
        // Returns the first record uploadFinish reports, or fails once the waitFor timeout runs
        // out.
        waitFor { done != null }
        return done!!
    }

    /** A two-page PDF named name in the app's cache. */
    fun pdf(name: String): File = File(RuntimeEnvironment.getApplication().cacheDir, name).apply {
        // A minimal text PDF whose page tree counts two pages; writing the same name again
        // overwrites the earlier file.
        writeText("%PDF-1.4\n1 0 obj << /Type /Pages /Count 2 >> endobj\n2 0 obj << /Type /Page >> endobj\n3 0 obj << /Type /Page >> endobj\n%%EOF")
    }
}
