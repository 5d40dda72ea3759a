/*
 * Checks the log manager's crash tab and its clear button against real files in the app's log
 * folders. The first test lets the app's crash handling write a crash file when a thread dies. It
 * finds that file as the only crash row, opens it in ShowLogActivity and deletes it. The second
 * test writes one file into each folder and clears both. Activities are built from the intent that
 * start() left on the shadow application.
 */
package com.selsarix.miitee.advance.dump

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.selsarix.miitee.R
import com.selsarix.miitee.util.trace.CrashLogManager
import com.selsarix.testing.PhoneUser
import com.selsarix.testing.PhoneUser.until
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LogManagerActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /** The rows the crash page shows, laid out. */
    private fun crashRows(activity: LogManagerActivity): RecyclerView {
        val pager = activity.findViewById<ViewPager>(R.id.viewPager)!!
        pager.currentItem = 1
        shadowOf(Looper.getMainLooper()).idle()
        val list = activity.crashLogListFragment.requireView() as RecyclerView
        list.measure(1080, 1920)
        list.layout(0, 0, 1080, 1920)
        return list
    }

    @Test
    fun showsTheCrashLogTheAppWroteAndDeletesIt() {
        PhoneUser.signIn()
        // A thread of the app dies: the app's crash handler writes the crash log.
        Thread { throw IllegalStateException("boom at the terminal") }.apply { start(); join() }
        val crashDir = File(FileUtil.getFilePath(app, CrashLogManager.DIRECTORY_NAME))
        // single fails if the handler wrote no file or more than one.
        val log = crashDir.listFiles()!!.single()

        LogManagerActivity.start(app)
        val activity = Robolectric.buildActivity(LogManagerActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val row = crashRows(activity).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(log.name, row.findViewById<TextView>(R.id.logName)!!.text)

        row.findViewById<View>(R.id.logName)!!.performClick()
        // The row starts the viewer from the log manager, so the intent is read from that
        // activity's shadow, not the application's.
        val shown = Robolectric.buildActivity(ShowLogActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val content = shown.findViewById<TextView>(R.id.logContent)!!
        // The content is filled after the screen is set up, so the test waits for text before
        // checking it.
        until { content.text.isNotEmpty() }
        assertTrue(content.text.contains("boom at the terminal"))
        assertEquals(log.name, shown.findViewById<TextView>(R.id.title)!!.text)

        row.findViewById<View>(R.id.deleteBtn)!!.performClick()
        assertFalse(log.exists())
        // Laid out again so that the count reflects the deleted file.
        assertEquals(0, crashRows(activity).adapter!!.itemCount)
    }

    @Test
    fun clearEmptiesBothFolders() {
        PhoneUser.signIn()
        // Both files exist before the activity starts, so the clear must remove files it listed
        // from disk.
        val appLog = File(FileUtil.getFilePath(app, "log"), "a.log").apply { writeText("a") }
        val crashLog = File(FileUtil.getFilePath(app, CrashLogManager.DIRECTORY_NAME), "crash_1.log").apply { writeText("c") }
        LogManagerActivity.start(app)
        val activity = Robolectric.buildActivity(LogManagerActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        activity.findViewById<View>(R.id.clearLog)!!.performClick()
        assertFalse(appLog.exists())
        assertFalse(crashLog.exists())
    }
}
