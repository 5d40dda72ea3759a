/*
 * Watches network reachability by polling in a GlobalScope coroutine. check() starts a loop that,
 * on each pass, tests the LAN with isNetworkConnected() and then probes a rotating list of sites
 * over HTTP. When the LAN or WAN result differs from the stored pair, it updates that pair and
 * passes the WAN result to every registered listener. checkCount, wanReachable and lanConnected
 * are shared state: they pick the next probe URL, set the wait between passes and detect changes.
 * destroy() cancels the running job.
 */
package com.selsarix.mitee.tv.utils

import android.content.Intent
import android.util.Log
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.io.IOException
import java.net.HttpURLConnection
import java.net.Socket
import java.net.URL
import java.util.concurrent.atomic.AtomicBoolean
import com.selsarix.mitee.http.utils.Constant

object WanUtils {

    private val tag = "MiteeNet"

    /**
     * Probe targets, used in rotation by getUrl; each wrapped through Constant.url.
     */
    private val PROBE_URLS = arrayOf(
        Constant.url("http://www.so.com"),
        Constant.url("http://www.tmall.com"),
        Constant.url("http://www.jd.com"),
        Constant.url("http://www.taobao.com"),
        Constant.url("http://weibo.com"),
        Constant.url("http://www.360.cn"),
        Constant.url("http://www.alipay.com")
    )

    /**
     * Incremented once per pass in check(); it sets the start of the URL rotation and whether the
     * wait is zero.
     */
    private var checkCount = 0
    /**
     * Starts true, so a first pass that finds the WAN up raises no change.
     */
    private var wanReachable = true

    private var lanConnected = isNetworkConnected()
    /**
     * While set, each pass only logs and skips all probing, but the loop keeps its timing.
     */
    private val paused = AtomicBoolean(false)

    /**
     * A HashSet, so the same lambda instance is held once; iteration is guarded by synchronized on
     * the set itself.
     */
    private val listeners = HashSet<((Boolean) -> Unit)>()

    // Tries up to three probe URLs, starting at the one picked by the current check count
    private fun isWanOnline(): Boolean {
        // Example: with checkCount 1 and seven URLs, a failing run tries indices 1, 2 and 3, then
        // returns false.
        var i = 0
        var result: Boolean
        do {
            result = probeUrl(getUrl(checkCount + i))
        } while (!result && ++i < 3)
        return result
    }

    private fun dispatchListeners(status: Boolean) {
        synchronized(listeners) {
            for (l in listeners) {
                // Runs on the coroutine's thread (Dispatchers.Default for GlobalScope), not the
                // main thread.
                l(status)
            }
        }
    }

    private fun broadcastWanStatus(status: Boolean) {
        val intent = Intent("selsarix.intent.action.DONGLE_WAN_STATUS")
        intent.putExtra("status", status)
    }

    /**
     * Only a count of 0 gives no wait; later passes wait 15 s while the WAN is reachable and 5 s
     * while it is not.
     */
    private fun getRetryDelay(count: Int, status: Boolean): Long {
        if (count == 0) {
            return 0L
        }
        return if (status) 15 * 1000L else 5 * 1000L
    }

    // A probe counts as reachable only when it answers with a redirect
    private fun isRedirectCode(code: Int): Boolean {
        // So a plain 200 answer is treated as unreachable.
        return code in 300..399
    }

    private fun getUrl(count: Int): String {
        return PROBE_URLS[count % PROBE_URLS.size]
    }

    private fun probeUrl(url: String): Boolean {
        var result: Boolean
        try {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = 5000

            // Reading responseCode performs the request; failures surface here as IOException and
            // yield false.
            val code = connection.responseCode
            Log.d(tag, "$checkCount - $url - $code")
            connection.disconnect()

            result = isRedirectCode(code)

        } catch (e: IOException) {
            Log.w(tag, "$checkCount - $url -- ${e.message}")
            result = false
        }
        return result
    }

    private var job: Job? = null

    private val socket by lazy { Socket() }

    fun destroy() {
        GlobalScope.launch {
            Log.d(tag, "destroy(), job is active? ${job?.isActive}")
            job?.let {
                if (it.isActive) {
                    it.cancelAndJoin()
                }
                job = null
            }
        }
    }

    // Polls LAN and WAN reachability until the coroutine is cancelled
    fun check() {
        // Each call replaces job, so destroy() cancels only the most recently started loop.
        job = GlobalScope.launch {
            // The first call uses count 0, so there is no initial wait, and it leaves checkCount
            // at 1 for the first probe rotation.
            delay(getRetryDelay(checkCount++, wanReachable))

            while (true) {
                if (paused.get()) {
                    Log.d(tag, "-- pause -- $checkCount")
                } else {
                    val currentLanStatus = isNetworkConnected()

                    if (!currentLanStatus) {
                        Log.d(tag, "-- not lan -- $checkCount")

                        // No listener is told here and lanConnected is left unchanged. When the
                        // LAN returns with a reachable WAN, the stored false differs from true, so
                        // that pass dispatches.
                        wanReachable = false
                    } else {
                        val currentWanStatus = isWanOnline()

                        // status changed
                        if (currentLanStatus != lanConnected || wanReachable != currentWanStatus) {
                            lanConnected = currentLanStatus
                            wanReachable = currentWanStatus

                            dispatchListeners(currentWanStatus)
                            broadcastWanStatus(currentWanStatus)
                        }
                    }
                }

                // Cancellation also ends the loop by throwing from delay below; this check catches
                // a cancel that lands during a probe.
                if (!isActive) {
                    break
                }
                delay(getRetryDelay(checkCount++, wanReachable))
            }
        }
    }

}
