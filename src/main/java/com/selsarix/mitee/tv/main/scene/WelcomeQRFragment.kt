/*
 * Shows a welcome screen with two independent parts: a QR code built from a URL fetched for the
 * status's show code, and a horizontally paged carousel of operation items loaded from the server,
 * where a page may play a video. The QR path runs a coroutine on the IO dispatcher, retries a few
 * times, then updates views on the main thread. The carousel path fetches items on a worker
 * thread, swaps the shared operations list on the UI thread, and sends page changes through a
 * debounced callback into video playback. Auto-scrolling and the player hold each other off:
 * playing a video stops the timer, and a finished or missing video restarts it. On pause the
 * player is released and scrolling stops; on resume the current page is replayed and the data
 * refreshed.
 */
package com.selsarix.mitee.tv.main.scene

import android.animation.TimeInterpolator
import android.app.Activity
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.bumptech.glide.Glide
import com.selsarix.miitee.pad.scene.TVBaseFragment
import com.selsarix.miitee.util.UI
import com.selsarix.miitee.util.QrCodeGenerator
import com.selsarix.mitee.AppConfig
import com.selsarix.mitee.container.video.player.MiiteeVideoPlayer
import com.selsarix.mitee.container.video.player.PlayerCallback
import com.selsarix.mitee.container.video.player.PlayController
import com.selsarix.mitee.container.video.player.PlayControllerFactory
import com.selsarix.mitee.display.ScreenMetrics
import com.selsarix.mitee.http.ApiFactory
import com.selsarix.mitee.http.HttpConfig2
import com.selsarix.mitee.http.data.base.MiteeBaseResp
import com.selsarix.mitee.http.data.screen.MiteeTVOperationBean
import com.selsarix.mitee.http.method.MeetingApi
import com.selsarix.mitee.http.method.TvOperationApi
import com.selsarix.mitee.http.utils.ThreadUtils
import com.selsarix.mitee.http.utils.ThreadUtils2
import com.selsarix.mitee.tv.R
import com.selsarix.mitee.tv.WelcomeTvActviity
import com.selsarix.mitee.tv.data.WelcomeStatus
import com.selsarix.mitee.tv.main.ViewPager2SlowScrollHelper
import com.selsarix.mitee.tv.main.operation.MiteeTVOperationAdapter
import com.selsarix.mitee.tv.main.operation.MiteeTVOperationItemViewHolder
import com.selsarix.mitee.user.UserManager
import com.zhpan.indicator.IndicatorView

import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class WelcomeQRFragment : TVBaseFragment() {

    override fun getLayoutId() = R.layout.fragment_layout_welcome_qr

    // ---------------------- 页面上层 相关 当前页面信息 业务流程无关 ----------------------📑
    private var qrImage: ImageView? = null
    private var qrLogo: ImageView? = null
    private var qrErrorText: TextView? = null
    private var progressBar: ProgressBar? = null
    private var status: WelcomeStatus? = null
    /**
     * Checked in onResume: when true the existing player is only resumed; when false the current
     * page's video is started again from its URL.
     */
    private var pausePlay = false
    /**
     * Read by handleVideoFinished; while false, a finished video only restarts the auto-scroll
     * timer and does not move to the next page.
     */
    private var autoChangeOnFinish = false        //视频播放完是否自动翻页
    /**
     * Reads the status from the fragment arguments under the key "status"; without arguments it
     * stays null and no QR code is loaded when the view is created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        status =
            arguments?.getSerializable("status") as WelcomeStatus?
    }

    /**
     * Views must be looked up before initViews, because pager setup, player setup and indicator
     * styling all act on these fields. They do nothing when a field is null, except the pager,
     * which throws. onViewAttached comes last so the page callback is registered on a pager that
     * already has its adapter.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        qrImage = view.findViewById(R.id.welcome_qr)
        qrLogo = view.findViewById(R.id.qr_logo)
        qrErrorText = view.findViewById(R.id.qr_loading_error)
        progressBar = view.findViewById(R.id.progress_bar)
        videoPlayer = view.findViewById(R.id.player_view)
        videoBgView = view.findViewById(R.id.video_bg_view)
        viewPager = view.findViewById(R.id.viewPager)
        indicatorView = view.findViewById(R.id.indicator_view)
        operatingView = view.findViewById(R.id.welcome_operating)
        if (status != null){
            status?.also {
                if (it.showCode != null){
                    showStatusQr(status)
                }
            }
        }
        // 初始化视图pager
        initViews()
        adjustLayoutSize()
        onViewAttached()
    }

    /**
     * Cancels the pending auto-scroll post so the self-reposting scroll task stops along with the
     * player.
     */
    override fun onDestroy() {
        Log.d(logTag, "MiteeTVOperationViewHolder onDestroy")
        super.onDestroy()
        playController?.pause()
        playController?.release()
        stopAutoScroll()
    }

    // 要求外层停止翻页，同时需要判断画面是否有播放视频，如果有播放视频也要暂停，回来的时候继续播放
    override fun onPause() {
        Log.d(logTag, "MiteeTVOperationViewHolder onPause")
        super.onPause()

        // Releasing rather than pausing means onResume must start the video again from its URL
        // unless pausePlay is set.
        releasePlayer()
        stopAutoScroll()
    }


    // 回来的时候，如果有视图则要继续播放画面
    override fun onResume() {
        Log.d(logTag, "MiteeTVOperationViewHolder onResume， pausePlay=$pausePlay")

        super.onResume()

        // 如果有需要同时播放视频，则继续播放画面
        if (pausePlay) {
            pausePlay = false
            playController?.let {
                it.resume()
            }
        } else {
            try {
                // Maps the pager position onto the list by modulo, e.g. currentItem 5 with 3
                // operations gives index 2. With an empty list the index stays 0, the lookup
                // throws, and the catch below swallows it, so nothing plays.
                var position = 0
                if (operations.isNotEmpty()) {
                    position = viewPager?.currentItem ?: 0
                    position = position % operations.size
                }

                // default，先使用position。
                val recommendsBean = operations[position]
                // 回来的时候要重新绑定一下视图
                playVideo(recommendsBean.video_url)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        //重启翻页
        startAutoScroll()

        // Runs after the scroll restart; if the server returns changed data, the pager is moved
        // back to page 0.
        refreshOperations()
    }

    override fun onStop() {
        Log.d(logTag, "MiteeTVOperationViewHolder onStop")
        super.onStop()
        playController?.pause()
        playController?.release()
    }

    // ---------------------- 页面业务流程 相关 初始化、UI变化流程控制 切换页面周期关联 常规同步异步流程 无状态信息 ----------------------📑
    override fun refreshView(status: WelcomeStatus?) {
        // Only a status with a non-null showCode triggers a QR reload.
        Log.d(WelcomeTvActviity.TAG, "refreshData:$status")
        showStatusQr(status)
    }

    /**
     * Counts failed QR URL requests. Nothing in this class resets it, so the three-attempt limit
     * covers all calls to loadAppletQr on this fragment instance.
     */
    private var retryCount: Int = 0

    private fun showStatusQr(status: WelcomeStatus?) {
        status?.showCode?.let {
            loadAppletQr(it)
        }
    }

    /**
     * Fetches the QR target URL for the show code, renders it into a 268 dp square bitmap off the
     * main thread, then shows it. A null code returns before the spinner appears. On failure it
     * waits 5 seconds and calls itself again from the main thread; once retryCount reaches 3 the
     * error text is shown instead. Example: attempts 1 and 2 fail and retry, attempt 3 fails and
     * the error appears.
     */
    fun loadAppletQr(showcode: String?) {
        Log.d(WelcomeTvActviity.TAG, "-----------------------showCode=$showcode")
        if (showcode == null) {
            return
        }
        progressBar?.visibility = View.VISIBLE
        GlobalScope.launch(Dispatchers.IO) {
            val httpApiFactory = ApiFactory.getEngine()
            val meetingApi =
                httpApiFactory.getApi(HttpConfig2.MEETING) as MeetingApi?
            val qrHttpResp =
                meetingApi?.getQrUrl(UserManager.getUserInfo()?.access_token, showcode, 1010)
            // A response is usable only when isSuccess is true and it carries data; an empty url
            // is handled the same as a failed request.
            val qrHttpData =
                qrHttpResp?.takeIf { it.isSuccess }?.data
            if (qrHttpData == null || TextUtils.isEmpty(qrHttpData.url)) {
                // 设置超时检测
                Log.d(logTag, "SystemClock.elapsedRealtime() = ${SystemClock.elapsedRealtime()} 1")
                // SystemClock.elapsedRealtime counts from device boot, so once the device has been
                // up longer than 120 seconds, a failed request shows the error at once and is not
                // retried.
                if (SystemClock.elapsedRealtime() > 120000L) {
                    // 超时
                    GlobalScope.launch(Dispatchers.Main) {
                        qrLogo?.visibility = View.GONE
                        progressBar?.visibility = View.GONE
                        qrErrorText?.visibility = View.VISIBLE
                    }
                    return@launch
                }
                retryCount++
                delay(5000L)
                // The retry decision runs on the main thread, and the recursive call then launches
                // a fresh IO coroutine.
                GlobalScope.launch(Dispatchers.Main) {
                    if (retryCount < 3) {
                        loadAppletQr(showcode)
                    } else {
                        qrLogo?.visibility = View.GONE
                        progressBar?.visibility = View.GONE
                        qrErrorText?.visibility = View.VISIBLE
                    }
                }
                return@launch
            }
            // Skips rendering when the image view was not found, which leaves the spinner visible.
            if (qrImage == null) {
                return@launch
            }
            Log.d(logTag, "---qrCodeUrl:${qrHttpData.url}")
            val bitmap: Bitmap =
                QrCodeGenerator.createQrBitmap(qrHttpData.url,
                    UI.dpToPx(268),
                    UI.dpToPx(268)
                )
            GlobalScope.launch(Dispatchers.Main) {
                // Checked on the main thread just before touching views, because the bitmap was
                // built in the background and the host activity may have finished in the meantime.
                if ((context is Activity) && ((context as Activity?)?.isFinishing == true ||
                            (context as Activity?)?.isDestroyed == true)) {
                    return@launch
                }
                qrImage?.setImageBitmap(bitmap)
                qrLogo?.visibility = View.VISIBLE
                progressBar?.visibility = View.GONE
                qrErrorText?.visibility = View.GONE
            }
        }
    }

    private fun initViews() {
        // 初始化viewpager
        initViewPager()
        initPageIndicator()
    }

    /**
     * 用当前的 operations 刷新列表和指示器
     */
    private fun applyOperations() {
        // Pushes the whole list into the adapter, jumps to item 0 without animation, and resizes
        // the indicator to the item count. Auto-scroll starts only with at least two items, since
        // a single page has nowhere to move.
        adapter?.let { adapter ->
            adapter.setData(operations)
            Log.d(logTag, "$subLogTag onDataLoaded, setCurrentItem to 0")
            viewPager?.setCurrentItem(0, false)
            indicatorView?.let { indicatorView ->
                indicatorView.setPageSize(operations.size)
                indicatorView.notifyDataChanged()
            }
        }

        if (operations.size > 1) {
            // 有数据的时候也要开启自动滚动
            startAutoScroll()
        }
    }

    /**
     * While the list is empty it shows a single placeholder page from the app assets, so the
     * carousel has content while the request is pending. It then starts a background fetch unless
     * one is already running.
     */
    private fun refreshOperations() {
        // 请求运营位推荐列表, 这里也可以自己做缓存
        Log.d(logTag, "$subLogTag refreshDataList, start getTvOperationBlock, isRequesting=${requesting.get()}")

        // state
        lastPosition = -1


        if (operations.isEmpty()) {
            // 没有数据时，显示一个默认视图
            operations.addAll(createDefaultOperations())
            applyOperations()
        }

        // This check only avoids queuing a redundant task; requestOperations checks the flag again
        // on the worker thread.
        if (requesting.get()) {
            return
        }
        ThreadUtils.execute {
            requestOperations()
        }
    }

    // --------------------------------------------------------------------------

    private fun startAutoScroll() {
        // Removing the pending post first means at most one scroll loop is queued. The flag is
        // what lets autoScrollTask repost itself, and it is set even when fewer than two items
        // prevent the first post.
        autoScrolling = true
        ThreadUtils2.removeCallbacks(autoScrollTask)
        if (operations.size > 1) {
            ThreadUtils2.postDelayed(autoScrollDelay,
                autoScrollTask
            )
        }
    }

    private fun stopAutoScroll() {
        autoScrolling = false
        ThreadUtils2.removeCallbacks(autoScrollTask)
    }

    /**
     * Restores the current page's animation and hides the video layers so the static page content
     * shows while no video is loaded.
     */
    private fun releasePlayer() {
        playController?.also {
            it.pause()
            it.release()
        }
        findCurrentViewHolder()?.startAnim()
        videoBgView?.visibility = View.GONE
        videoPlayer?.visibility = View.GONE
        videoPlayer?.clearThumbImageView()
        pausePlay = false
    }

    // === 外层 end  ===

    private fun requestOperations() {
        // Runs on a ThreadUtils worker. The flag is set here and cleared in finally, so a thrown
        // network error still lets the next refresh run.
        if (requesting.get()) {
            return
        }

        requesting.set(true)
        try {
            val operationsResp = requestOperationData()
            Log.d(logTag, "getTvOperationBlock, resp=$operationsResp")

            val data = operationsResp?.data
            // A null or empty response keeps the current list, including the placeholder.
            if (data != null && data.isNotEmpty()) {
                // 检查数据是否变化
                var changed = true
                // Lists of different length always count as changed; lists of equal length change
                // when any pair at the same index fails isSame. Example: [A,B] against [A,C] finds
                // index 1 and is changed.
                if (operations.size == data.size) {
                    val changedIndex = operations.indices.find{
                        !operations[it].isSame(data[it])
                    }
                    changed = changedIndex != null
                }

                Log.d(logTag, "dataSize=${data.size}, isChanged=$changed")

                if (changed) {
                    // The list is replaced on the UI thread because the adapter, the pager and the
                    // page callbacks read it there.
                    ThreadUtils2.runOnUiThread {
                        operations.clear()
                        operations.addAll(data)
                        onOperationsUpdated()
                    }
                }
            }

        } finally {
            requesting.set(false)
        }
    }

    /**
     * Returns null when no API instance is available; the access token is passed as is, including
     * null when no user info is stored.
     */
    private fun requestOperationData(): MiteeBaseResp<List<MiteeTVOperationBean>>? {
        val tvOperationApi: TvOperationApi? = ApiFactory.getApi(HttpConfig2.TV_OPERATION)
        var operationsResp: MiteeBaseResp<List<MiteeTVOperationBean>>? = null

        if (tvOperationApi != null) {
            val userInfo = UserManager.getUserInfo()
            operationsResp = tvOperationApi.getTvOperationBlock(userInfo?.access_token)
        }
        return operationsResp
    }

    /**
     * Resetting lastPosition lets the page handler run again for the same index. applyOperations
     * moves to item 0 without animation, so when the pager was already at 0 the selection is
     * replayed by hand after the pending layout.
     */
    private fun onOperationsUpdated() {
        val position = viewPager?.currentItem ?: 0
        lastPosition = -1
        applyOperations()
        if (position == 0) {
            // 如果已经是当前页，重设视频播放信息
            viewPager?.post(Runnable {
                selectFirstPage()
            })
        }
    }

    /**
     * 选择第一页，刷新视频信息
     */
    private fun selectFirstPage() {
        // The position passed here is not used downstream: onPageSelected only schedules
        // pageSelectTask, which reads the pager's current item.
        val position = 0
        pageCallback.onPageSelected(position)
    }

    /**
     * Debounce target for onPageSelected. Page changes less than 200 ms apart collapse into one
     * call, which uses whichever item is current when it runs.
     */
    private val pageSelectTask = Runnable {
        selectCurrentPage()
    }

    private fun selectCurrentPage() {
        val index = viewPager?.currentItem ?: 0
        handlePageSelected(index)
    }

    // ====================================================================================
    // 以下为页面内部的功能代码
    // 【注意】以下代码均运行于UI线程，若业务中有网络或多线程的任务，需要回调到UI线程来
    // ====================================================================================

    /**
     * 视频播放完毕
     */
    private fun onVideoFinished(url: String?) {
        // Player callbacks are moved onto the UI thread before they touch views or the pager.
        ThreadUtils2.runOnUiThread {
            handleVideoFinished(url)
        }
    }

    /**
     * Restarts the scroll timer that playVideoNow stopped. With autoChangeOnFinish on, it advances
     * only if the finished URL is still the current page's video, so a late callback from a page
     * already scrolled away does not move the pager. From the last adapter item it jumps to 0
     * without animation; from any other item it smooth-scrolls one page.
     */
    private fun handleVideoFinished(url: String?) {
        videoBgView?.visibility = View.GONE
        startAutoScroll()
        if (autoChangeOnFinish) {
            var position = viewPager?.currentItem ?: 0
            val videoPosition = position % operations.size
            val operationData = operations[videoPosition]
            if (operationData.video_url == url) {
                val maxIndex = (adapter?.itemCount ?: operations.size) - 1
                val next = position + 1
                Log.d(logTag, "video finish change page to : $next, maxIndex=$maxIndex")
                if (position >= maxIndex) {
                    Log.d(logTag, "next page outOfRange, directly to 0")
                    viewPager?.setCurrentItem(0, false)
                } else {
                    viewPager?.let {
                        scrollToPage(it, next, scrollDuration)
                    }
                }
            } else {
                Log.d(logTag, "video finish but not current video page, not change page directly.")
            }
        }
    }

    private fun playVideo(url: String?) {
        ThreadUtils2.runOnUiThread {
            playVideoNow(url)
            }
    }

    // 切换视频播放信息, 这个方法里拿到什么url就播放什么视频
    private fun playVideoNow(url: String?) {

        // Pausing first stops the previous page's video before the new URL is handled. An empty or
        // null URL releases the player, shows the page's own animation and resumes auto-scroll.
        // Otherwise auto-scroll stops while the video plays and handleVideoFinished restarts it.
        // The loading indicator is later hidden by onPrepared.
        playController?.pause()
        videoBgView?.visibility = View.GONE

        findCurrentViewHolder()?.setLoadingVisible(true)

        if (TextUtils.isEmpty(url)) {
            // 无视频
            Log.d(logTag, "$subLogTag releasePlay cause null url")
            findCurrentViewHolder()?.startAnim()
            playController?.release()
            videoPlayer?.clearThumbImageView()
            videoPlayer?.visibility = View.GONE
            startAutoScroll()
        } else {
            // 有视频播放
            Log.d(logTag, "$subLogTag startPlay : $url")
            stopAutoScroll()
            videoPlayer?.visibility = View.VISIBLE
            videoPlayer?.setThumbImageView(thumbView)
            playController?.play(url)
            findCurrentViewHolder()?.stopAnim()
        }
    }



    /**
     * 更新坐标点
     */
    private fun initPageIndicator() {
        // Normal dots use the white_10 colour and the selected dot uses white, each 5 dp wide with
        // a 5 dp gap.
        indicatorView?.let {indicatorView ->
            indicatorView.setSliderColor(
                indicatorView.resources.getColor(R.color.white_10),
                Color.WHITE
            )
            indicatorView.setSliderGap(UI.dpToPx(5).toFloat())
            indicatorView.setSliderWidth(UI.dpToPx(5).toFloat())

            indicatorView.setSlideMode(2)
            indicatorView.setIndicatorStyle(4)
        }
    }

    private var viewPager: ViewPager2? = null
    private var adapter: MiteeTVOperationAdapter? = null
    private var indicatorView: IndicatorView? = null
    private var thumbView: ImageView? = null

    private var videoPlayer: MiiteeVideoPlayer? = null
    private var operatingView: View? = null
    /**
     * Backdrop shown behind the player only once a video is prepared; it is hidden on scroll,
     * finish, release and each new play.
     */
    protected var videoBgView: View? = null
        private set
    private var playController: PlayController? = null
    private var slowScrollHelper: ViewPager2SlowScrollHelper? = null
    /**
     * Lets onViewAttached register the page callback only once, however often it is called.
     */
    private var pageCallbackRegistered = false
    /**
     * While true, autoScrollTask reposts itself after each page change.
     */
    private var autoScrolling = false

    /**
     * Shared by the UI thread that schedules refreshes and the worker that performs them, so that
     * only one request runs at a time.
     */
    private val requesting = AtomicBoolean(false)
    private val scrollDuration = 1000L
    /**
     * Pause between automatic page changes: 5 s in debug builds, 10 s otherwise.
     */
    private val autoScrollDelay = if (AppConfig.isDebug()) 5000L else 10000L
    private val subLogTag: String = "MiteeTVOperationViewHolder"
    /**
     * Shared by the adapter, the indicator, the page handlers and auto-scroll; pager positions are
     * mapped into it by modulo.
     */
    private var operations: MutableList<MiteeTVOperationBean> = ArrayList()
    /**
     * Last pager index handled by handlePageSelected; -1 means none, so the next selection is
     * always handled.
     */
    private var lastPosition = -1
    private val pageCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrollStateChanged(state: Int) {
            super.onPageScrollStateChanged(state)
            // Any drag or settle pauses the video and hides its layers; playback starts again only
            // through the debounced page selection.
            if (state != ViewPager2.SCROLL_STATE_IDLE) {
                playController?.pause()
                videoPlayer?.clearThumbImageView()
                videoBgView?.visibility = View.GONE
            }
        }

        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels)
            // 处理 indicator
            if (operations.isEmpty()) {
                indicatorView?.onPageScrolled(
                    position,
                    positionOffset, positionOffsetPixels
                )
            } else {
                indicatorView?.onPageScrolled(
                    position % operations.size,
                    positionOffset, positionOffsetPixels
                )
            }
        }

        override fun onPageSelected(position: Int) {
            Log.d(logTag, "$subLogTag onPageSelected raw position : $position, + isFakeDragging=${viewPager?.isFakeDragging}")
            super.onPageSelected(position)

            // Delays handling by 200 ms and cancels any earlier pending post, so only the page the
            // pager settles on loads a thumbnail and starts playback.
            ThreadUtils2.removeCallbacks(pageSelectTask)
            ThreadUtils2.postDelayed(200L, pageSelectTask)
        }
    }

    /**
     * Loads the page's video URL into thumbView through Glide, then starts playback for that page.
     * Example: index 4 with 3 operations gives videoPosition 1, and a second call with index 4
     * returns early.
     */
    private fun handlePageSelected(index: Int) {

        val videoPosition = if (operations.isEmpty()) {
            // 无数据时，用于展示默认视图
            index
        } else {
            index % operations.size
        }
        Log.d(logTag, "$subLogTag onPageSelected parsed position : $videoPosition, lastPos=$lastPosition")

        // Compares the raw index, not videoPosition, so with three items index 1 and index 4 count
        // as different pages.
        if (lastPosition == index) {
            // 过滤重复回调的同一位置
            Log.d(logTag, "ignore same pos.")
            return
        }

        lastPosition = index


        if (videoPosition < 0 || videoPosition > operations.size) {
            Log.d(logTag, "page data OutOfRange")
            // 超出范围不处理
        } else {
            Log.d(logTag, "page data: ${operations[videoPosition]}")
            if (operations[videoPosition].video_url != null) {
                videoPlayer?.setThumbImageView(thumbView)
                thumbView?.let {
                    Glide.with(it.context).load(operations[videoPosition].video_url).into(it)
                }
            }
            // 切换当前播放的视频
            playVideo(operations[videoPosition].video_url)
        }

        // 处理 indicator
        indicatorView?.onPageSelected(videoPosition)
    }

    /**
     * Reads ViewPager2's private mRecyclerView field by reflection to turn off nested scrolling.
     * If the field is missing, the exception is logged and the pager keeps its default.
     */
    private fun configurePager() {
        viewPager?.setPageTransformer(AlphaPageTransformer())
        try {
            // 关闭 ViewPager2 内部 RecyclerView 的嵌套滚动
            var field = viewPager?.javaClass?.getDeclaredField("mRecyclerView")
            field?.isAccessible = true
            val mRecyclerView = field?.get(viewPager) as RecyclerView?
            mRecyclerView?.isNestedScrollingEnabled = false
        } catch (e: Exception) {
            Log.w(logTag, "$subLogTag changeViewPager error: $e")
            e.printStackTrace()
        }
    }

    /**
     * init viewPage
     */
    private fun initViewPager() {
        // viewPager!! below throws if the pager was not found, so the layout must contain
        // R.id.viewPager.
        viewPager?.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        configurePager()
        slowScrollHelper = ViewPager2SlowScrollHelper(viewPager!!, scrollDuration)

        adapter = MiteeTVOperationAdapter(true, UI.dpToPx(5))
        viewPager?.adapter = adapter

        // Keeps two pages on each side of the current one created, so their view holders exist
        // before they scroll in.
        viewPager?.offscreenPageLimit = 2

        // The player is set up without controls, seek bar, start button or bottom progress bar.
        // Its callbacks feed handleVideoFinished and the prepared state, and playController wraps
        // this player for every later play, pause and release.
        videoPlayer?.let { player ->
            player.setControlsEnabled(false)
            player.removeSeekBar()
            player.removeStartButton()
            player.removeBottomProgressBar()
            player.setShowPauseCover(true)
            player.setShowFullAnimation(false)

            // default thumb view
            thumbView = createThumbView()
            player.setThumbImageView(thumbView)

            player.setVideoAllCallBack(videoCallback)
            playController = PlayControllerFactory.create(player, false)
        }
    }

    private fun createThumbView() : ImageView {
        return ImageView(context).also {
            it.scaleType = ImageView.ScaleType.FIT_CENTER
        }
    }

    /**
     * Undoes ViewPager2's usual sideways slide by shifting each visible page back by
     * -width*position, so pages stay in place and cross-fade instead. Example: at position 0.25
     * the page is shifted back a quarter of its width and has alpha 0.75; pages more than one
     * width away are fully transparent.
     */
    class AlphaPageTransformer : ViewPager2.PageTransformer {

        override fun transformPage(page: View, position: Float) {
            val width = page.width
            if (position < -1) { // [-Infinity,-1)
                // 这页在屏幕左边，但距离屏幕不远的视线没看到，这时候应该是完全透明的
                page.alpha = 0f
            } else if (position <= 1) { // [-1,1]
                if (position < 0) {
                    page.translationX = -width * position
                } else {
                    page.translationX = width.toFloat()
                    page.translationX = -width * position
                }
                // 计算 alpha
                page.alpha = Math.max(0f, 1 - Math.abs(position))
            } else { // (1,+Infinity]
                page.alpha = 0f
            }
        }
    }

    /**
     * ViewPager2's first child is its internal RecyclerView. The lookup returns null when the
     * holder for the current item is not laid out, so every caller uses a safe call.
     */
    private fun findCurrentViewHolder() :  MiteeTVOperationItemViewHolder? {
        // NOTE: 没有露出部分的取不到
        val viewPager2 = viewPager ?: return null
        val index = viewPager2.currentItem
        val recyclerView = viewPager2.getChildAt(0) as RecyclerView
        return recyclerView.findViewHolderForAdapterPosition(index) as MiteeTVOperationItemViewHolder?
    }

    /**
     * Delegates to the slow-scroll helper, which initViewPager creates with scrollDuration and
     * which performs the animated move.
     */
    private fun scrollToPage(
        viewPager2: ViewPager2,
        nextItem: Int,
        duration: Long,
        interpolator: TimeInterpolator = AccelerateDecelerateInterpolator(),
        pageWidth: Int = viewPager2.width
    ) {
        slowScrollHelper?.smoothScrollTo(nextItem)
    }

    /**
     * Placeholder item whose only set field is a poster from the app assets.
     */
    private fun createDefaultOperations(): List<MiteeTVOperationBean> {
        val o = MiteeTVOperationBean()
        o.poster = "file:///android_asset/images/tv_block_1.webp"
        val list = listOf(o)
        return list
    }

    /**
     * Runs only when the configuration orientation is landscape. It scales the operation area from
     * a 1280 px base width to 853×480, with the screen width capped at 3840. Example: a 1920 px
     * screen gives factor 1.5 and a 1279×720 area; a 4096 px screen is capped, giving factor 3 and
     * 2559×1440.
     */
    fun adjustLayoutSize() {
            val isPortrait = (context?.resources?.configuration?.orientation ==
                    Configuration.ORIENTATION_LANDSCAPE)
            if (isPortrait) {
                val displayWidth = ScreenMetrics.getScreenWidth(context)
                val widthCal =  Math.min(displayWidth, 3840)
                val fact = widthCal * 1.0f / 1280
                val v = operatingView ?: return
                v.layoutParams?.run {
                    width = (853 * fact).toInt()
                    height = (fact * 480).toInt()
                    operatingView?.setLayoutParams(this)
                }
            }
    }

    /**
     * Natural completion and play errors both go through onVideoFinished, so a failed video
     * restarts auto-scroll just as a finished one does. onPrepared shows the backdrop and hides
     * the page's loading indicator.
     */
    private val videoCallback = object : PlayerCallback() {
        override fun onAutoComplete(url: String?, vararg objects: Any?) {
            super.onAutoComplete(url, *objects)
            Log.d(logTag, "$subLogTag VideoPlayer onAutoComplete: $url")
            onVideoFinished(url)
        }

        override fun onPlayError(url: String?, vararg objects: Any?) {
            super.onPlayError(url, *objects)
            Log.d(logTag, "$subLogTag VideoPlayer onPlayError: $url")
            onVideoFinished(url)
        }

        override fun onComplete(url: String?, vararg objects: Any?) {
            super.onComplete(url, *objects)
            Log.d(logTag, "$subLogTag VideoPlayer onComplete: $url")
        }

        override fun onPrepared(url: String?, vararg objects: Any?) {
            super.onPrepared(url, *objects)
            Log.d(logTag, "$subLogTag VideoPlayer onPrepared: $url")

            ThreadUtils2.runOnUiThread {
                videoBgView?.visibility = View.VISIBLE
                findCurrentViewHolder()?.setLoadingVisible(false)
            }
        }
    }

    /**
     * 运营位视频开始自动播放
     */
    fun onViewAttached() {
        Log.d(logTag, "$subLogTag onViewAttachedToWindow")
        if (!pageCallbackRegistered) {
            viewPager?.registerOnPageChangeCallback(pageCallback)
            pageCallbackRegistered = true
        }

        // The player callback is set again on every call. The refresh then shows the placeholder
        // if the list is empty and requests fresh data.
        videoPlayer?.setVideoAllCallBack(videoCallback)

        refreshOperations()
    }

    /**
     * Moves one page forward, or jumps to item 0 without animation from the last adapter item.
     * Example: with 3 items, it smooth-scrolls from item 1 to 2 and jumps from item 2 to 0. It
     * reposts itself as long as autoScrolling stays true.
     */
    private val autoScrollTask: Runnable = object : Runnable {
        override fun run() {
            var position = viewPager?.currentItem ?: 0
            val maxIndex = (adapter?.itemCount ?: operations.size) - 1
            Log.d(logTag, "auto change page to : ${position + 1}, maxIndex=$maxIndex")
            if (position >= maxIndex) {
                Log.d(logTag, "next page outOfRange, directly to 0")
                viewPager?.setCurrentItem(0, false)
            } else {
                viewPager?.let {
                    scrollToPage(it, position + 1, scrollDuration)
                }
            }
            if (autoScrolling) {
                // 循环翻页
                ThreadUtils2.postDelayed(autoScrollDelay,
                    this
                )
            }
        }
    }
}
