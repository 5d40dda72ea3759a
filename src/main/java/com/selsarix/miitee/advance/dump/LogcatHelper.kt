/*
 * Runs logcat in a child process on a background thread and appends each line it prints to a file
 * in the app's "log" folder. getInstance keeps one helper per process, built on the application
 * context. start and stop are synchronized on that helper, so at most one LogDumper thread is
 * tracked at a time. stop makes the thread leave its loop and destroys the logcat process, and the
 * thread then closes the file.
 */
package com.selsarix.miitee.advance.dump

import android.content.Context
import android.util.Log
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Copies the app's logcat into the "log" folder that the log manager lists, one file per capture
 * (logcat-yyyyMMdd-HHmmss.log), from start until stop. An app reads only its own logs, so nothing
 * is filtered.
 */
class LogcatHelper private constructor(private val context: Context) {
    private var dumper: LogDumper? = null

    /** Starts a capture unless one is running. */
    @Synchronized
    fun start() {
        // A dumper that ended on its own, because logcat finished or an IOException was thrown, is
        // no longer alive, so start makes a new one.
        if (dumper?.isAlive == true) {
            return
        }
        // Two starts within the same second get the same name, and because the stream opens in
        // append mode the second capture is added to the first file.
        val name = "logcat-" + SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(Date()) + ".log"
        dumper = LogDumper(File(FileUtil.getFilePath(context, "log"), name)).also { it.start() }
    }

    @Synchronized
    fun stop() {
        dumper?.finish()
        dumper = null
    }

    private class LogDumper(private val file: File) : Thread("MiteeLogcat") {
        @Volatile
        private var running = true
        @Volatile
        private var process: Process? = null

        /**
         * Clearing running alone would only be noticed after the next line arrives; destroying the
         * process ends its output, so a readLine that is waiting returns or throws.
         */
        fun finish() {
            running = false
            process?.destroy()
        }

        override fun run() {
            var reader: BufferedReader? = null
            var out: FileOutputStream? = null
            try {
                // "-v time" puts the date and time in front of each line.
                process = Runtime.getRuntime().exec(arrayOf("logcat", "-v", "time"))
                reader = BufferedReader(InputStreamReader(process!!.inputStream))
                out = FileOutputStream(file, true)
                var line: String? = null
                while (running && reader.readLine().also { line = it } != null) {
                    out.write((line + "\n").toByteArray())
                }
            } catch (e: IOException) {
                Log.w(TAG, "logcat capture ended: $e")
            } finally {
                // Runs on every way out, so no logcat process is left running when reading or
                // writing fails.
                process?.destroy()
                FileUtil.close(reader)
                FileUtil.close(out)
            }
        }
    }

    companion object {
        private const val TAG = "MiteeLogDump"

        @Volatile
        private var instance: LogcatHelper? = null

        /**
         * Double-checked: once an instance exists, the volatile read returns it without taking the
         * lock.
         */
        fun getInstance(context: Context): LogcatHelper =
            instance ?: synchronized(this) {
                instance ?: LogcatHelper(context.applicationContext).also { instance = it }
            }
    }
}
