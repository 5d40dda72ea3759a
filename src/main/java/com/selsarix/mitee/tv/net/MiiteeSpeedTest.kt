/*
 * Measures average ping latency to a list of hosts by running the system ping command for each
 * host concurrently and parsing its summary line. start blocks the caller while one async job per
 * address runs on the IO dispatcher, then passes the address-to-latency map to the listener. stop
 * only sets a shared flag that each ping loop checks between output lines, so a stopped run
 * reports nothing.
 */
package com.selsarix.mitee.tv.net

import android.text.TextUtils
import android.util.Log
import java.io.BufferedReader
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.regex.Pattern
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.runBlocking

class MiiteeSpeedTest(
    private val targetIpList: List<String>,// 测试ip
    private val pingCount: Int, // ping包的数量，-c后边接的参数，最小是1
    private val pingInterval: Float, // 发ping包的时间间隔，-i后边接的参数，不能小于0
    private val listener: ResultListener? // 测速结果回调
) {
    /**
     * Payload size in bytes passed to ping with -s.
     */
    private val packetSize = 1300
    interface ResultListener {
        fun onResult(map: Map<String,Float>)
    }

    /**
     * Volatile because stop is called from another thread while start is still blocked inside the
     * ping loops.
     */
    @Volatile
    private var stopped = false //停止ping标志
    private val results = ConcurrentHashMap<String, Float>()
    private val jobs = CopyOnWriteArrayList<Deferred<Pair<String,Float>>>()


    /**
     * Both shared collections are cleared first so a run never reports addresses from an earlier
     * one; jobs are awaited in list order and a cancelled job is skipped rather than ending the
     * loop.
     */
    private fun createBlockPing(): suspend CoroutineScope.() -> Unit = {
        results.clear()
        jobs.clear()
        targetIpList.forEach {
            val job = async {
                pingConnection(it,this)
            }
            jobs.add(job)
        }
        jobs.forEach {
            val pair = try {
                it.await()
            } catch (e: CancellationException) {
                return@forEach
            }
            results[pair.first] = pair.second
        }
        if (!stopped) {
            Log.e("test", "ret map = $results")
            // Skipped after stop, even if some results were already collected.
            listener?.onResult(results)
        }
    }

    fun start() {
        stopped = false
        // The async jobs inherit the IO dispatcher, so the blocking ping calls run in parallel.
        runBlocking(Dispatchers.IO, createBlockPing())
    }

    fun stop() {
        stopped = true
    }

    private fun pingConnection(ip: String,jobScope: CoroutineScope):Pair<String,Float> {

        Log.d("test", "pingConnection isExit=$stopped")
        //参数无效或已停止时, 直接返回失败值
        if (pingCount < 1 || pingInterval < 0 || stopped) {
            return Pair(ip,PING_FAIL)
        }
        val sb = StringBuilder()
        sb.append("ping").append(" -c ").append(pingCount).append(" -i ")
            .append(pingInterval)
            .append(" -s ")
            .append(packetSize)
            .append(" ")
            .append(ip)
        Log.d("test", "SpeedTest cmd=$sb")
        var delay = PING_FAIL
        var line: String? = null
        try {
            val process = Runtime.getRuntime().exec(sb.toString())
            val stdInput =
                BufferedReader(InputStreamReader(process.inputStream, StandardCharsets.UTF_8))
            // The flag is checked before each read, so a stop takes effect only once the next
            // output line arrives or the process ends.
            while (!stopped && stdInput.readLine().also { line = it } != null) {
                if (!TextUtils.isEmpty(line)) {
                    if (line!!.contains("avg")) {
                        Log.e("test", "SpeedTest pingConnection line=$line")
                        val pattern = Pattern
                                .compile("([1-9]\\d*\\.?\\d*)|(0\\.\\d*[1-9])")
                        val matcher = pattern.matcher(line!!)
                        var i = 0
                        // 第二个数值为平均延迟
                        while (matcher.find()) {
                            if (i == 1) {
                                try {
                                    val tempDelay = matcher.group()
                                    delay = tempDelay.toFloat()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    delay = PING_FAIL
                                }
                            }
                            i++
                        }
                    }
                }
            }
            // Cancelling this job's own scope makes its await throw, so createBlockPing drops this
            // address.
            if (jobScope.isActive && stopped) {
                jobScope.cancel()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return Pair(ip,delay)
    }

    companion object {
        /**
         * Returned for invalid arguments, a stop before launch, a failed command, or output with
         * no average line.
         */
        private const val PING_FAIL = 200.0f

        /**
         * The ping target: the mitee.ping.target setting, else the default gateway.
         */
        fun getDefaultTargetIp(): String = System.getProperty("mitee.ping.target") ?: getLocalIp()

        fun getLocalIp():String{
            var reader: BufferedReader? = null
            var inputStreamReader: InputStreamReader? = null
            var process: Process? = null
            try {
                process = Runtime.getRuntime().exec("ip route list table 0")
                inputStreamReader =
                    InputStreamReader(process.inputStream, StandardCharsets.UTF_8)
                reader = BufferedReader(inputStreamReader)
                val ip_route = reader.readLine().split("\\s+".toRegex())
                return ip_route[2]
            }catch (e:Exception){
                e.printStackTrace()
            } finally {
                try {
                    reader?.close()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
            // Reached when the command fails, prints nothing, or its first line has fewer than
            // three fields.
            return "0.0.0.0"
        }
    }
}
