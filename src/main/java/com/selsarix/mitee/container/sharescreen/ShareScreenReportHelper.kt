/*
 * Measures how long a screen-share session runs and reports that time to a server in slices.
 * startReportLoop records a start time in seconds and schedules loopRunnable through ThreadUtils.
 * Each run of reportUsage reports the span since startTime, moves startTime to that span's end and
 * reschedules itself while looping and the lifecycle is alive. stopReportLoop cancels the timer
 * and sends one last slice only if it is long enough. stopAndPopUpTimesRights reports inline and
 * sets stopRequested while it runs, so a stopReportLoop call in that window skips its own report.
 */
package com.selsarix.mitee.container.sharescreen

import android.util.Log

import androidx.annotation.WorkerThread

import com.selsarix.miitee.util.UI
import com.selsarix.mitee.AppConfig
import com.selsarix.mitee.AppConfigHolder
import com.selsarix.mitee.container.ContainerLifeCycle
import com.selsarix.mitee.http.ApiFactory
import com.selsarix.mitee.http.HttpConfig2
import com.selsarix.mitee.http.data.room.body.ReportEventBody
import com.selsarix.mitee.http.method.ReportApi
import com.selsarix.mitee.http.utils.ThreadUtils
import com.selsarix.mitee.user.UserManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope

open class ShareScreenReportHelper(val lifeCycle: ContainerLifeCycle) {

    var rtcUid: String? = null
    var startTime : Long = 0 // 单位:秒
    var totalUsageTime = 0L // 单位：分钟
    var roomId : String? = null
    var roomIdNumber : Int = -1
        private set
    private val coroutineScope: CoroutineScope = GlobalScope
    private var looping = false
    /**
     * Milliseconds: 30 seconds in debug mode, 5 minutes otherwise.
     */
    private val reportInterval = if (AppConfig.isDebugMode()) 30 * 1000L else 5 * 60 * 1000L // 默认单位为毫秒，5分钟(正式)
    /**
     * Seconds, compared in stopReportLoop against the time since the last report.
     */
    private val reportThreshold = if(AppConfig.isDebugMode()) 3 else 30
    private val enabled = AppConfigHolder.isReportEnabled()
    open val logTag = "MiteeTRTC"
    /**
     * Milliseconds; reportUsage subtracts each reported span from it.
     */
    var remainingTime = 0L
    var sourceUid : String? = null
    var streamType = 2
    private val loopRunnable = Runnable {
        reportUsage()
    }

    fun startReportLoop() {
        if (!enabled)
            return

        Log.d(logTag, "++start report trtc loop, rtc_room_id=${roomId}, rtc_uid=${rtcUid}, stream_type=${streamType} remainingTime=${remainingTime}")
        if (looping) {
            Log.d(logTag, "already in looping")
            return
        }
        looping = true
        totalUsageTime = 0L
        startTime = System.currentTimeMillis() / 1000
        Log.d(logTag, "++start report startTimeInSec=${startTime}")
        try {
            // A null roomId gives -1; a non-numeric one throws, and the catch leaves the previous
            // roomIdNumber in place.
            roomIdNumber = roomId?.toInt() ?: -1
        } catch (e : Exception) {
            e.printStackTrace()
        }
        ThreadUtils.removeCallbacks(loopRunnable)
        // With remainingTime 120000 and a 300000 interval, the first report fires after 2 minutes;
        // zero, negative or larger values use the full interval.
        val newInterval = if (remainingTime in 1 until reportInterval) remainingTime else reportInterval
        ThreadUtils.postDelayed(newInterval, loopRunnable)
    }

    fun stopReportLoop() {
        looping = false
        ThreadUtils.removeCallbacks(loopRunnable)
        if (!enabled)
            return
        if (stopRequested) {
            Log.d(logTag, "do stopAndPopUpTimesRights return")
            return
        }
        Log.d(logTag, "--stop report trtc loop, last report time=${startTime}")
        val endTime = System.currentTimeMillis() / 1000
        if (endTime - startTime > reportThreshold) { // 超过阈值秒数才上报
            reportUsage()
        }
        totalUsageTime = 0L
    }

    var stopRequested = false

    suspend fun stopAndPopUpTimesRights() {
        stopRequested = true
        looping = false
        ThreadUtils.removeCallbacks(loopRunnable)
        if (!enabled)
            return
        Log.d(logTag, "--stop report trtc loop, last report time=${startTime}")
        val startTime = this.startTime
        val endTime = System.currentTimeMillis() / 1000
        // Integer division, so 119 seconds adds only 1 minute to totalUsageTime, while the exact
        // seconds still go to the server.
        val usageTime = (endTime - startTime ) / 60
        totalUsageTime += usageTime
        Log.d(logTag, "report trtc event, looping=${looping}, isAlive=${lifeCycle.isAlive()}," +
                " rtc_room_id=${roomId}, rtc_uid=${rtcUid}, source_uid=${sourceUid}, stream_type=${streamType}, startTime=$startTime, " +
                "endTime=$endTime, totalUsageTime=${totalUsageTime}min.")
        try {
            reportTrtcEvent(startTime, endTime)
            // Runs only if the request does not throw; the finally block clears stopRequested
            // either way.
            this.startTime = endTime
            ThreadUtils.removeCallbacks(loopRunnable)
        } finally {
            stopRequested = false
        }
    }

    private fun reportUsage() {
        val startTime = this.startTime
        val endTime = System.currentTimeMillis() / 1000
        val usageTime = (endTime - startTime ) / 60
        totalUsageTime += usageTime
        // Seconds are turned into milliseconds, so a 300-second span removes 300000.
        remainingTime -= (endTime - startTime) * 1000
        val newInterval = if (remainingTime in 1 until reportInterval) remainingTime else reportInterval

        Log.d(logTag, "report trtc event, looping=${looping}, isAlive=${lifeCycle.isAlive()}," +
                " rtc_room_id=${roomId}, rtc_uid=${rtcUid}, source_uid=${sourceUid}, stream_type=${streamType}, " +
                "startTime=$startTime, endTime=$endTime, totalUsageTime=${totalUsageTime}min. remainingTime=$remainingTime")
        // The request uses the local startTime and endTime captured above, and the startTime field
        // moves forward only after it returns.
        UI.launch(coroutineScope) {
            reportTrtcEvent(startTime, endTime)
            this@ShareScreenReportHelper.startTime = endTime

            ThreadUtils.removeCallbacks(loopRunnable)
            // stopReportLoop clears looping, so a report that is still in flight after a stop does
            // not restart the timer.
            if (looping && lifeCycle.isAlive())
                ThreadUtils.postDelayed(newInterval, loopRunnable)
        }
    }

    @WorkerThread
    open suspend fun reportTrtcEvent(startTime: Long, endTime: Long) {
        // 调接口上报usage_time
        val api: ReportApi = ApiFactory.create(HttpConfig2.baseUrl)
        val token = UserManager.getUserInfo()?.access_token
        // roomIdNumber is the value parsed when the loop last started.
        val data = ReportEventBody.ReportShareScreenBodyData(roomIdNumber, rtcUid, streamType, startTime, endTime)
        val resp = api.reportEvent(token, "TrtcVideoTime", startTime, data)
        Log.d(logTag, "report trtc event, resp=${resp}")
    }

}
