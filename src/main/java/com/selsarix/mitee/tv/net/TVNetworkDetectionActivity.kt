/*
 * Runs a network check screen for a TV device. After a short delay it starts a cloud speed test
 * with the current user's credentials, and shows the result as quality labels and bandwidth and
 * loss figures. When a result arrives it also starts a repeating ping loop against a default
 * target and the IP the result reports. Each round adds points to three horizontally scrolled
 * charts: ping, Wi-Fi signal and a 0..100 quality score. The flags isRetrying and isExiting are
 * shared between the result callbacks and the UI handlers, and decide whether a ping result is
 * drawn and whether the loop runs again.
 */
package com.selsarix.mitee.tv.net

import android.content.Context
import android.graphics.Color
import android.net.wifi.WifiManager
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.selsarix.mitee.tv.R
import com.selsarix.mitee.ContextUtils
import com.selsarix.mitee.component.BaseTVActivity
import com.selsarix.mitee.component.ButtonStyler
import com.selsarix.mitee.p.SpeedTestCallback
import com.selsarix.mitee.tv.network.ConnectionListener
import com.selsarix.mitee.tv.network.ConnectionObservable
import com.selsarix.mitee.tv.utils.TvUtils
import com.selsarix.mitee.tv.view.HorizontalItemDecoration
import com.selsarix.mitee.tv.view.TVLoadingButton
import com.selsarix.mitee.user.AppContextProvider
import com.selsarix.mitee.user.UserManager
import com.selsarix.miitee.listener.CloudListenerCallbacks
import com.selsarix.miitee.listener.CloudListenerHub
import com.selsarix.miitee.util.ToastHelper
import com.selsarix.miitee.util.UI
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineDataSet
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import com.github.mikephil.charting.interfaces.datasets.IDataSet
import java.text.NumberFormat
import java.util.LinkedList
import kotlinx.coroutines.delay

/**
 * Also acts as the back button's click listener and as a connection listener, which onCreate
 * registers and onDestroy removes.
 */
class TVNetworkDetectionActivity : BaseTVActivity(), View.OnClickListener, ConnectionListener {

    private val logTag = "MiteeNet"
    val TAG: String
        get() = logTag

    /**
     * Doubles as the retest trigger; its loading state tells onLoadingButtonClick whether a test
     * is already running.
     */
    private var loadingButton: TVLoadingButton? = null
    private var backButton: View? = null

    /**
     * Holds three charts in a fixed order: 0 is ping, 1 is signal and 2 is quality. The append
     * helpers address them by these positions.
     */
    private var chartRecyclerView: RecyclerView? = null
    private var chartAdapter: ChartAdapter? = null

    private var wifiNameText: TextView? = null
    private var topQualityText: TextView? = null
    private var topIpText: TextView? = null
    private var qualityText: TextView? = null
    private var checkTipText: TextView? = null

    private var dnsRttText: TextView? = null
    private var mtrLossText: TextView? = null
    private var mtrRttText: TextView? = null
    private var udpLossText: TextView? = null
    private var udpRttText: TextView? = null
    private var localRttText: TextView? = null
    private var upBandWidthText: TextView? = null
    private var downBandWidthText: TextView? = null

    private var trtcCloud: TRTCCloud? = null
    /**
     * Created lazily on the first non-null cloud result and then reused for every later round and
     * retest, until onDestroy sets it back to null.
     */
    private var speedTest: MiiteeSpeedTest? = null
    /**
     * Read every time a chart needs a signal point, so it must be set in onCreate before
     * setupChart builds the first chart data.
     */
    private var wifiManager: WifiManager? = null

    /**
     * True from a manual retest until the next cloud result arrives. While it is true, ping-loop
     * results are dropped so that old rounds don't draw onto the freshly reset charts.
     */
    private var isRetrying = false
    /**
     * Once set on back press it stays true: it stops the ping loop from restarting and drops any
     * result still pending.
     */
    private var isExiting = false

    private fun initView() {
        loadingButton = findViewById(R.id.check_net_tv)
        backButton = findViewById(R.id.back)
        chartRecyclerView = findViewById(R.id.chart_rv)

        wifiNameText = findViewById(R.id.wifi_name_tv)
        topQualityText = findViewById(R.id.top_net_quality_tv)
        topIpText = findViewById(R.id.top_ip_tv)

        backButton?.visibility = if (TvUtils.isTvMode()) View.VISIBLE else View.GONE

        qualityText = findViewById(R.id.net_quality_tv)
        checkTipText = findViewById(R.id.check_net_tip)

        dnsRttText = findViewById(R.id.dns_rtt_tv)
        mtrLossText = findViewById(R.id.mtr_loss_tv)
        mtrRttText = findViewById(R.id.mtr_rtt_tv)
        udpLossText = findViewById(R.id.udp_loss_tv)
        udpRttText = findViewById(R.id.udp_rtt_tv)
        localRttText = findViewById(R.id.local_rtt_tv)
        upBandWidthText = findViewById(R.id.up_band_width_tv)
        downBandWidthText = findViewById(R.id.down_band_width_tv)
    }

    /**
     * Returns silently if the user has no RTC id or signature, and shows a toast if there is no
     * network. In both cases the button never enters loading, so the user can tap it again.
     */
    private fun startSpeedTest() {
        val userInfo = UserManager.getImUserInfo()
        Log.d(logTag, "userInfo = $userInfo")
        if (userInfo == null || TextUtils.isEmpty(userInfo.rtcUid) || TextUtils.isEmpty(userInfo.rtcSign)) {
            return
        }

        if (!ContextUtils.isNetworkConnected(this)) {
            ToastHelper.getInstance().show("网络异常，请检查网络")
            return
        }

        loadingButton?.startLoading()
        checkTipText?.visibility = View.VISIBLE

        // Both expected bandwidths are 5000, which matches the "5000+" cap used by
        // formatBandwidth. The result arrives asynchronously through speedTestListener, not from
        // this call.
        val params = TRTCCloudDef.TRTCSpeedTestParams()
        params.sdkAppId = AppContextProvider.getSdkAppId()
        params.userId = userInfo.rtcUid
        params.userSig = userInfo.rtcSign
        params.expectedUpBandwidth = 5000
        params.expectedDownBandwidth = 5000
        // Does nothing if initListeners has not yet taken the shared cloud instance.
        trtcCloud?.startSpeedTest(params)
    }

    /**
     * Ignores taps while a test is loading. Otherwise it stops the ping loop, rebuilds all three
     * charts from scratch, clears the quality views and starts a new cloud test. isRetrying is set
     * first so that any ping result still in flight is discarded.
     */
    private fun onLoadingButtonClick(view: View) {
        val button = loadingButton ?: return
        if (button.isLoading()) return

        isRetrying = true
        speedTest?.stop()
        chartAdapter?.setData(buildChartData())
        topQualityText?.text = ""
        updateQualityViews(NetQualityInfo())
        startSpeedTest()
    }

    private fun initListeners() {
        // Relies on initView having run, since the non-null assertion throws otherwise. The back
        // button is made non-focusable so that D-pad focus stays on the loading button requested
        // next.
        ButtonStyler.style(backButton!!)
        backButton?.isFocusable = false
        backButton?.isFocusableInTouchMode = false
        loadingButton?.requestFocus()
        loadingButton?.setOnLoadingClickListener { view -> onLoadingButtonClick(view) }
        backButton?.setOnClickListener(this)
        backButton?.setOnKeyListener { view, keyCode, event -> onConfirmKey(view, keyCode, event) }

        // Must run before the delayed startSpeedTest in onCreate, or that call does nothing.
        // Registering the listener with the hub is how the cloud results reach this screen.
        trtcCloud = TRTCCloud.sharedInstance(this)
        CloudListenerHub.getInstance().addListener(speedTestListener)
    }

    private fun initOptional() {
    }

    /**
     * Turns off focus and item animation on the chart list so it doesn't steal D-pad focus or
     * animate every per-point change notification.
     */
    private fun setupChart() {
        chartRecyclerView?.isFocusable = false
        chartRecyclerView?.isFocusableInTouchMode = false
        chartRecyclerView?.setHasFixedSize(true)
        chartRecyclerView?.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        chartRecyclerView?.addItemDecoration(HorizontalItemDecoration(UI.dpToPx(27)))
        chartRecyclerView?.itemAnimator = null

        chartAdapter = ChartAdapter()
        chartRecyclerView?.adapter = chartAdapter
        chartAdapter?.setData(buildChartData())
    }

    /**
     * Builds fresh chart data with one seeded entry in each series, so that the charts render
     * before any measurement arrives. Later points are appended at x = entryCount + 1, so after
     * the seed the first real point lands at x = 2.
     */
    private fun buildChartData(): List<NetworkChartData> {
        val list = ArrayList<NetworkChartData>()

        val pingData = NetworkChartData().apply {
            title = "Ping（ms）"
            max = 200f
            min = 0f
            step = 200f
            showBottom = true
            // The first ping series receives the per-IP values and the second receives the
            // default-target values; appendChartPoint relies on this order.
            dataSet.add(LineDataSet(LinkedList<Entry>().apply { add(Entry()) }, "").apply {
                setMode(LineDataSet.Mode.LINEAR)
                setDrawValues(false)
                setColor(Color.parseColor("#00BFB3"))
                setCircleColor(Color.parseColor("#00BFB3"))
                setLineWidth(UI.dpToPx(2f))
                setCircleRadius(UI.dpToPx(2.5f))
                setHighlightEnabled(false)
                setDrawCircleHole(false)
                setDrawFilled(true)
                setFillAlpha(25)
                setFillColor(Color.parseColor("#00BFB3"))
            })
            dataSet.add(LineDataSet(LinkedList<Entry>().apply { add(Entry()) }, "").apply {
                setMode(LineDataSet.Mode.LINEAR)
                setDrawValues(false)
                setColor(Color.parseColor("#6598FF"))
                setCircleColor(Color.parseColor("#6598FF"))
                setLineWidth(UI.dpToPx(2f))
                setCircleRadius(UI.dpToPx(2.5f))
                setHighlightEnabled(false)
                setDrawCircleHole(false)
                setDrawFilled(true)
                setFillAlpha(25)
                setFillColor(Color.parseColor("#6598FF"))
            })
        }
        list.add(pingData)

        // Falls back to -100 when no connection info is available, then clamps to -100..0. For
        // example, a reading of -120 becomes -100 and a reading of 5 becomes 0.
        val rssiRaw = wifiManager?.connectionInfo?.rssi ?: -100
        val rssi = when {
            rssiRaw < -100 -> -100
            rssiRaw > 0 -> 0
            else -> rssiRaw
        }
        // Map RSSI (-100..0) to a 0..100 quality score
        var level = (rssi + 100) * 2
        level = when {
            level < 0 -> 0
            level > 100 -> 100
            else -> level
        }
        Log.e("test", "init  rssi = $rssi ,quality = $level")

        val rssiData = NetworkChartData().apply {
            title = "网络信号（-dB）"
            max = 0f
            min = -100f
            step = 100f
            dataSet.add(LineDataSet(LinkedList<Entry>().apply {
                // Without Wi-Fi the signal chart starts with a zero entry instead of a reading,
                // since the RSSI value would not describe the active link.
                if (ContextUtils.isWifiConnected(this@TVNetworkDetectionActivity)) {
                    add(Entry(0f, rssi.toFloat()))
                } else {
                    add(Entry())
                }
            }, "").apply {
                setMode(LineDataSet.Mode.LINEAR)
                setDrawValues(false)
                setColor(Color.parseColor("#6598FF"))
                setCircleColor(Color.parseColor("#6598FF"))
                setLineWidth(UI.dpToPx(2f))
                setCircleRadius(UI.dpToPx(2.5f))
                setHighlightEnabled(false)
                setDrawCircleHole(false)
                setDrawFilled(true)
                setFillAlpha(25)
                setFillColor(Color.parseColor("#6598FF"))
            })
        }
        list.add(rssiData)

        val qualityData = NetworkChartData().apply {
            title = "网络质量（%）"
            max = 100f
            min = 0f
            step = 50f
            dataSet.add(LineDataSet(LinkedList<Entry>().apply {
                if (ContextUtils.isWifiConnected(this@TVNetworkDetectionActivity)) {
                    add(Entry(0f, level.toFloat()))
                } else {
                    add(Entry())
                }
            }, "").apply {
                setMode(LineDataSet.Mode.LINEAR)
                setDrawValues(false)
                setColor(Color.parseColor("#6598FF"))
                setCircleColor(Color.parseColor("#6598FF"))
                setLineWidth(UI.dpToPx(2f))
                setCircleRadius(UI.dpToPx(2.5f))
                setHighlightEnabled(false)
                setDrawCircleHole(false)
                setFillAlpha(25)
                setDrawFilled(true)
                setFillColor(Color.parseColor("#6598FF"))
            })
        }
        list.add(qualityData)

        return list
    }

    /**
     * Checks wired before Wi-Fi, so a device that reports both is shown as wired. A failure while
     * reading the Wi-Fi name yields an empty name instead of crashing.
     */
    private fun refreshNetworkStatus() {
        if (!ContextUtils.isNetworkConnected(this)) {
            wifiNameText?.text = "未连接网络"
        } else if (ContextUtils.isWiredConnected(this)) {
            wifiNameText?.text = "当前网络：有线网络"
        } else if (ContextUtils.isWifiConnected(this)) {
            wifiNameText?.text = getString(
                R.string.current_wifi_name,
                runCatching { ContextUtils.getWifiName(this) }.getOrDefault("")
            )
        } else {
            wifiNameText?.text = "未知网络"
        }

        topQualityText?.text = ""
        topIpText?.text = "IP：" + ContextUtils.getIpAddress(this)

        // Clears the quality labels and figures back to their placeholders, as after a retest.
        updateQualityViews(NetQualityInfo())
    }

    /**
     * The confirm keys trigger a click on the view, but the method always returns false, so the
     * key event is never marked as consumed here.
     */
    private fun onConfirmKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_CENTER,
            KeyEvent.KEYCODE_ENTER,
            KeyEvent.KEYCODE_ESCAPE -> view.performClick()

            else -> return false
        }
        return false
    }

    /**
     * Sets isExiting and stops the loop so that a ping round finishing after the screen starts
     * closing does not schedule another round.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        isExiting = true
        speedTest?.stop()
        Log.e("test", "onBackPressed.")
    }

    override fun onClick(v: View?) {
        if (v == backButton) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_network_detection)
        wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        ConnectionObservable.addListener(this)

        initView()
        setupChart()
        initOptional()
        initListeners()

        // Waits 500 ms after the views and listeners are set up before starting the cloud test.
        UI.launchOnMain(this) {
            delay(500)
            startSpeedTest()
        }
    }


    /**
     * Stops the ping loop, unregisters both listeners and stops the cloud speed test, so that no
     * callback touches this screen's views after it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        speedTest?.stop()
        speedTest = null
        Log.e("test", "onDestroy: ")
        ConnectionObservable.removeListener(this)
        CloudListenerHub.getInstance().removeListener(speedTestListener)
        trtcCloud?.stopSpeedTest()
        loadingButton?.stopLoading()
    }

    /**
     * Initialised as a property when the activity is constructed, so it already exists when
     * initListeners registers it during onCreate.
     */
    private val speedTestListener: SpeedTestCallback = object : SpeedTestCallback {
        override fun onSpeedTestResult(checkRes: TRTCCloudDef.TRTCSpeedTestResult?) {
            CloudListenerCallbacks.notifySpeedTestResult(this, checkRes)
            Log.e(TAG, "checkRes = " + JSON.toJSONString(checkRes))
            // Any cloud result ends the retest window, so later ping-loop results are drawn again.
            isRetrying = false
            UI.launchOnMain(this@TVNetworkDetectionActivity) {
                val scope = this
                loadingButton?.stopLoading()
                checkTipText?.visibility = View.INVISIBLE
                // A failed or null result resets the views and shows a retry toast. A non-null but
                // failed result still starts the ping loop below, using the IP it carries.
                if (checkRes != null && checkRes.success) {
                    val netQualityInfo = NetQualityInfo().apply {
                        quality = checkRes.quality
                        upBandWidth = checkRes.availableUpBandwidth
                        downBandWidth = checkRes.availableDownBandwidth
                        udpRtt = checkRes.rtt
                        upLoss = checkRes.upLostRate
                        downLoss = checkRes.downLostRate
                    }
                    updateQualityViews(netQualityInfo)
                } else {
                    updateQualityViews(NetQualityInfo())
                    ToastHelper.getInstance().show("网络检测失败，请重试")
                }

                if (checkRes != null) {
                    if (speedTest == null) {
                        // The loop pings two targets: the default target and the IP from the first
                        // cloud result. Later results reuse this instance, so they do not change
                        // the targets.
                        val urls = mutableListOf(MiiteeSpeedTest.getDefaultTargetIp(), checkRes.ip)
                        speedTest = MiiteeSpeedTest(urls, 10, 0.2f, object : MiiteeSpeedTest.ResultListener {
                            override fun onResult(result: Map<String, Float>) {
                                // Every round is handled on the main thread after a 20 ms delay.
                                // Each round adds ping points, adds signal and quality points only
                                // on Wi-Fi, and then starts the next round unless the screen is
                                // exiting.
                                UI.launchOnMain(this@TVNetworkDetectionActivity) {
                                    delay(20)
                                    if (isRetrying || isExiting) return@launchOnMain

                                    // A target missing from the result is drawn as 200 ms, which
                                    // is the top of the ping chart's range.
                                    val check = result[MiiteeSpeedTest.getDefaultTargetIp()] ?: 200f
                                    val ip = result[checkRes.ip] ?: 200f
                                    appendChartPoint(check, ip)

                                    if (ContextUtils.isWifiConnected(this@TVNetworkDetectionActivity)) {
                                        val rssiRaw = wifiManager?.connectionInfo?.rssi ?: -100
                                        val rssi = when {
                                            rssiRaw < -100 -> -100
                                            rssiRaw > 0 -> 0
                                            else -> rssiRaw
                                        }
                                        // Same mapping as in buildChartData: rssi -70 gives a
                                        // quality of 60.
                                        val level = minOf(maxOf((rssi + 100) * 2, 0), 100)
                                        Log.e("test", "onFinish  rssi = $rssi ,quality = $level")
                                        appendChartPointAt(1, rssi.toFloat())
                                        appendChartPointAt(2, level.toFloat())
                                    }

                                    Log.e("test", "backPressed $isExiting ")
                                    if (!isExiting) {
                                        UI.launch(this) {
                                            speedTest?.start()
                                        }
                                    }
                                }
                            }
                        })
                    }
                    // Starts the first round. The later rounds are started from inside onResult,
                    // which makes the checks repeat until they are stopped.
                    speedTest!!.start()
                }
            }
        }
    }

    /**
     * Adds one point to each ping series and scrolls the chart to the new x. The cast assumes that
     * row 0's view holder is bound. Unlike appendChartPointAt, this helper has no runCatching, so
     * a missing holder throws.
     */
    private fun appendChartPoint(check: Float, ip: Float) {
        val pingData = chartAdapter?.getData()?.get(0)
        pingData?.dataSet?.let {
            val ipSet: IDataSet = it[0]
            val checkSet: IDataSet = it[1]
            // The two series get their own counts, but both start with one seed entry and grow
            // together, so their x values stay aligned.
            val ipIndex = ipSet.entryCount + 1f
            val checkIndex = checkSet.entryCount + 1f
            ipSet.addEntry(Entry(ipIndex, ip))
            checkSet.addEntry(Entry(checkIndex, check))
            chartAdapter?.notifyItemChanged(0)

            val viewHolder = chartRecyclerView?.findViewHolderForAdapterPosition(0)
            val chartViewHolder = viewHolder as ChartAdapter.ChartViewHolder
            chartViewHolder.chart.moveViewToX(ipIndex)
        }
    }

    /**
     * Single-series version used for the signal and quality rows. The default setIndex of -1 is
     * clamped to series 0. Any failure, such as an unbound view holder or a bad index, is
     * swallowed, so that point is simply not scrolled to.
     */
    private fun appendChartPointAt(dataIndex: Int, value: Float, setIndex: Int = -1) {
        val chartData = chartAdapter?.getData()?.get(dataIndex)
        runCatching {
            chartData?.dataSet?.let {
                val dataSet: IDataSet = it[maxOf(setIndex, 0)]
                val index = dataSet.entryCount + 1f
                dataSet.addEntry(Entry(index, value))
                chartAdapter?.notifyItemChanged(dataIndex)
                val viewHolder = chartRecyclerView?.findViewHolderForAdapterPosition(dataIndex)
                val chartViewHolder = viewHolder as ChartAdapter.ChartViewHolder
                chartViewHolder.chart.moveViewToX(index)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        refreshNetworkStatus()
    }

    /**
     * Waits one second before refreshing, presumably so the network state has settled before the
     * name and IP are read. The flag argument is not used.
     */
    override fun onConnected(bo: Boolean) {
        UI.launchOnMain(this) {
            delay(1000)
            refreshNetworkStatus()
        }
    }

    override fun onDisconnected() {
    }

    /**
     * Quality 0 shows placeholders; 1 and 2 map to good, 3 to fair, and 4 to 6 to poor. Any other
     * value leaves both quality texts as they were. The detail figures below are rewritten on
     * every call, and the DNS and MTR fields always show placeholders.
     */
    private fun updateQualityViews(info: NetQualityInfo) {
        when (info.quality) {
            0 -> {
                qualityText?.text = "--"
                qualityText?.setTextColor(Color.parseColor("#80ffffff"))
                topQualityText?.text = ""
            }

            1, 2 -> {
                qualityText?.text = "良好"
                qualityText?.setTextColor(Color.parseColor("#00BFB3"))
                topQualityText?.setTextColor(Color.parseColor("#00BFB3"))
                topQualityText?.text = "当前网络状况良好"
            }

            3 -> {
                qualityText?.text = "一般"
                qualityText?.setTextColor(Color.parseColor("#FFBB33"))
                topQualityText?.setTextColor(Color.parseColor("#FFBB33"))
                topQualityText?.text = "当前网络状况一般，投屏可能出现延迟"
            }

            4, 5, 6 -> {
                qualityText?.text = "较差"
                qualityText?.setTextColor(Color.parseColor("#FF4E40"))
                topQualityText?.setTextColor(Color.parseColor("#FF4E40"))
                topQualityText?.text = "当前网络状况较差，请更换网络"
            }
        }

        mtrLossText?.text = "--%"
        dnsRttText?.text = "-- ms"
        mtrRttText?.text = "-- ms"
        // A negative loss shows a placeholder, while zero and positive losses are formatted as
        // percentages.
        udpLossText?.text = if (info.upLoss >= 0f) formatPercent(info.upLoss) else "--%"
        udpRttText?.text = if (info.downLoss >= 0f) formatPercent(info.downLoss) else "--%"
        // Only a positive RTT is shown, so 0 displays as a placeholder.
        localRttText?.text = if (info.udpRtt > 0) "${info.udpRtt} ms" else "-- ms"
        upBandWidthText?.text = formatBandwidth(info.upBandWidth)
        downBandWidthText?.text = formatBandwidth(info.downBandWidth)
    }

    /**
     * Returns 9 as "-- kbps", 10 to 4999 as the plain number, and 5000 or more as "5000+ kbps".
     * Zero and negative values also give the placeholder.
     */
    private fun formatBandwidth(bandwidth: Int): String {
        if (bandwidth in 10..4999) {
            return "$bandwidth kbps"
        }
        if (bandwidth > 4999) {
            return "5000+ kbps"
        }
        return "-- kbps"
    }

    /**
     * Treats the value as a fraction, so with the percent format 0.0123 becomes about "1.23%",
     * depending on the locale. Zero short-circuits to "0%" without fraction digits.
     */
    private fun formatPercent(value: Float): String {
        if (value == 0f) return "0%"
        val format = NumberFormat.getPercentInstance()
        format.setMinimumFractionDigits(2)
        return format.format(value)
    }
}
