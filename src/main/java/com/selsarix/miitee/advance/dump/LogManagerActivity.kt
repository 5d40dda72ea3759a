/*
 * Hosts a two-tab screen that lists files from two directories: one named "log" and one named by
 * CrashLogManager.DIRECTORY_NAME. Each tab is its own LogListFragment, shown through a ViewPager
 * that the TabLayout follows. onCreate must bind the views first, because every later step uses
 * these lateinit fields. Resuming and the start button both call start on the LogcatHelper
 * instance, then refresh the normal list one second later if the activity is still alive. The
 * other buttons stop that helper first, then either delete both directories' files or run "logcat
 * -c", draining the child process's output on two StreamGobbler threads.
 */
package com.selsarix.miitee.advance.dump

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button

import androidx.viewpager.widget.ViewPager

import com.selsarix.miitee.R
import com.selsarix.miitee.advance.dump.list.LogListFragment
import com.selsarix.miitee.advance.dump.list.LogListFragmentAdapter
import com.selsarix.miitee.base.BaseActivity
import com.selsarix.miitee.util.StatusBarHelper
import com.selsarix.miitee.util.trace.CrashLogManager
import com.selsarix.mitee.http.utils.MiteeUIThread
import com.google.android.material.tabs.TabLayout

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.io.PrintWriter

class LogManagerActivity : BaseActivity() {

    lateinit var tabLayout: TabLayout
    lateinit var viewPager: ViewPager
    lateinit var startLog: Button
    lateinit var stopLog: Button
    lateinit var clearLog: Button
    lateinit var logcatC: Button

    lateinit var normalLogListFragment: LogListFragment
    lateinit var crashLogListFragment: LogListFragment
    lateinit var adapter: LogListFragmentAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_log_manager)

        StatusBarHelper.translucent(this)
        StatusBarHelper.setStatusBarLightMode(this)

        // Order matters: initTab links the tab strip to the pager before initFragment sets the
        // adapter, and setup's listeners use fragments that initFragment creates.
        initView()
        initTab()
        initFragment()
        setup()
    }

    private fun initView() {
        tabLayout = findViewById(R.id.tabLayout)
        viewPager = findViewById(R.id.viewPager)
        startLog = findViewById(R.id.startLog)
        stopLog = findViewById(R.id.stopLog)
        clearLog = findViewById(R.id.clearLog)
        logcatC = findViewById(R.id.logcatC)
    }

    private fun initTab() {
        tabLayout.tabMode = TabLayout.MODE_FIXED
        // The TabLayout takes its tab titles from the pager's adapter, so the two titles appear
        // once initFragment sets that adapter.
        tabLayout.setupWithViewPager(viewPager)
    }

    private fun initFragment() {
        normalLogListFragment = LogListFragment()
        normalLogListFragment.name = "NormalLogList"
        normalLogListFragment.path = FileUtil.getFilePath(this, "log")

        crashLogListFragment = LogListFragment()
        crashLogListFragment.name = "CrashLogList"
        crashLogListFragment.path = FileUtil.getFilePath(this, CrashLogManager.DIRECTORY_NAME)

        adapter = LogListFragmentAdapter(
            supportFragmentManager,
            listOf(
                LogListFragmentAdapter.LogListFragmentBean(normalLogListFragment, "应用日志"),
                LogListFragmentAdapter.LogListFragmentBean(crashLogListFragment, "崩溃日志")
            )
        )

        viewPager.adapter = adapter
    }

    override fun onResume() {
        super.onResume()
        LogcatHelper.getInstance(this).start()
        // The refresh runs one second later and only while the activity is neither finishing nor
        // destroyed, so a task posted just before the user leaves does nothing.
        MiteeUIThread.execute(1000L) {
            if (!isFinishing && !isDestroyed) {
                normalLogListFragment.refresh()
            }
        }
    }

    private fun setup() {
        startLog.setOnClickListener {
            LogcatHelper.getInstance(this).start()
            MiteeUIThread.execute(1000L) {
                if (!isFinishing && !isDestroyed) {
                    normalLogListFragment.refresh()
                }
            }
        }
        stopLog.setOnClickListener {
            LogcatHelper.getInstance(this).stop()
        }
        clearLog.setOnClickListener {
            // The helper is stopped before both directories are emptied; neither list is refreshed
            // here, so the tabs keep showing old entries until a later refresh.
            LogcatHelper.getInstance(this).stop()
            FileUtil.deleteDirectoryFile(FileUtil.getFilePath(this, "log"))
            FileUtil.deleteDirectoryFile(FileUtil.getFilePath(this, CrashLogManager.DIRECTORY_NAME))
        }
        logcatC.setOnClickListener {
            execLogC()
        }
    }

    private fun execLogC() {
        LogcatHelper.getInstance(this).stop()
        try {
            val proc = Runtime.getRuntime().exec("logcat -c")
            // Each output stream is read on its own thread, so the child process cannot stall on a
            // full pipe while waitFor is waiting.
            val errorGobbler = StreamGobbler(proc.errorStream, "ERROR")
            val outputGobbler = StreamGobbler(proc.inputStream, "STDOUT")
            errorGobbler.start()
            outputGobbler.start()
            // waitFor blocks the calling thread, here the click handler's UI thread, until logcat
            // exits; an exception from exec or waitFor is only printed.
            proc.waitFor()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** Drains a stream line by line to stdout, optionally copying it to [os]. */
    class StreamGobbler : Thread {
        var `is`: InputStream?
        var type: String
        var os: OutputStream? = null

        constructor(`is`: InputStream?, type: String) : this(`is`, type, null)

        /**
         * With redirect left null, each line goes only to stdout, prefixed by type and ">".
         */
        constructor(`is`: InputStream?, type: String, redirect: OutputStream?) : super() {
            this.`is` = `is`
            this.type = type
            this.os = redirect
        }

        override fun run() {
            var pw: PrintWriter? = null
            var isr: InputStreamReader? = null
            var br: BufferedReader? = null
            try {
                if (os != null) {
                    pw = PrintWriter(os)
                }
                isr = InputStreamReader(`is`)
                br = BufferedReader(isr)
                var line: String?
                while (br.readLine().also { line = it } != null) {
                    if (pw != null) {
                        pw.println(line)
                    }
                    println("${type}>${line}")
                }
                // The flush pushes the copied lines through to os before the finally block closes
                // the writer.
                pw?.flush()
            } catch (ioe: IOException) {
                ioe.printStackTrace()
            } finally {
                FileUtil.close(pw)
                FileUtil.close(br)
                FileUtil.close(isr)
            }
        }
    }

    companion object {
        fun start(context: Context) {
            val notificationIntent = Intent()
            notificationIntent.setClass(context, LogManagerActivity::class.java)
            // A context that is not an Activity has no task to launch into, so
            // FLAG_ACTIVITY_NEW_TASK is needed or startActivity throws.
            if (context !is Activity) {
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(notificationIntent)
        }
    }
}
