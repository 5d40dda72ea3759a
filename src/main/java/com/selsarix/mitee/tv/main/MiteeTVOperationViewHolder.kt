/*
 * Runs a banner carousel inside a TV list row: a ViewPager2 of operation items from the screen
 * API, with a video player overlay, a page indicator and timed auto-advance. activate() registers
 * the page callback, shows placeholder data and starts a background fetch. The fetch result is
 * applied on the UI thread only when it differs from the current list. Each page selection waits
 * 200 ms before onPageChanged maps the raw pager position onto dataList and either plays that
 * page's video or, when the page has no URL, resumes auto-scroll. Playing a video pauses
 * auto-scroll, and finishing or failing resumes it and advances the page; deactivate() and
 * onRecycle() stop and release the player.
 */
package com.selsarix.mitee.tv.main

import android.animation.TimeInterpolator
import android.content.res.Configuration
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.selsarix.miitee.util.UI
import com.selsarix.mitee.AppConfig
import com.selsarix.mitee.container.video.player.MiiteeVideoPlayer
import com.selsarix.mitee.container.video.player.PlayController
import com.selsarix.mitee.container.video.player.PlayControllerFactory
import com.selsarix.mitee.container.video.player.PlayerCallback
import com.selsarix.mitee.display.DisplayUtils
import com.selsarix.mitee.http.ApiFactory
import com.selsarix.mitee.http.HttpConfig2
import com.selsarix.mitee.http.data.base.MiteeBaseResp
import com.selsarix.mitee.http.data.screen.MiteeTVOperationBean
import com.selsarix.mitee.http.method.TvOperationApi
import com.selsarix.mitee.http.utils.ThreadUtils
import com.selsarix.mitee.http.utils.ThreadUtils2
import com.selsarix.mitee.tv.R
import com.selsarix.mitee.tv.main.operation.MiteeTVOperationAdapter
import com.selsarix.mitee.tv.main.operation.MiteeTVOperationItemViewHolder
import com.selsarix.mitee.user.UserManager
import com.zhpan.indicator.IndicatorView
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Subclasses can replace the placeholder pages and the network request through the two open
 * methods; rounded is only passed on to the adapter.
 */
open class MiteeTVOperationViewHolder(
    itemView: View,
    private val rounded: Boolean
) : MiteeTVViewHolder(itemView) {
    companion object {
        private const val TAG = "MiteeTVOp"
    }

    /**
     * Auto change duration.
     */
    private val autoPlayInterval = if (AppConfig.isShortInterval()) 5000L else 10000L

    /**
     * Backing list for the adapter and indicator; raw pager positions are reduced modulo its size
     * before they index into it.
     */
    private var dataList: MutableList<MiteeTVOperationBean> = ArrayList()

    /**
     * Raw pager position last handled by onPageChanged, used to skip repeated selections; -1 means
     * none, and resetting it lets the same page be played again after a refresh or reactivation.
     */
    private var lastPosition = -1

    private val scrollDuration = 1000L
    /**
     * Built in init once the pager is known to be non-null; scrollToPage goes through it for every
     * animated page change.
     */
    private var slowScrollHelper: ViewPager2SlowScrollHelper? = null

    private val videoPlayer = itemView.findViewById<MiiteeVideoPlayer>(R.id.player_view)
    private val videoBgView = itemView.findViewById<View>(R.id.video_bg_view)
    private val viewPager = itemView.findViewById<ViewPager2?>(R.id.viewPager)
    private var adapter: MiteeTVOperationAdapter? = null
    private val indicatorView = itemView.findViewById<IndicatorView>(R.id.indicator_view)

    /**
     * Created once in init and attached to the player again before each play, because scrolling
     * clears it from the player.
     */
    private var thumbImageView: ImageView? = null
    private var videoController: PlayController? = null
    /**
     * Keeps the page callback from being registered again on every activate().
     */
    private var pageCallbackRegistered = false
    /**
     * While true, autoChangeRunnable reposts itself after each run.
     */
    private var autoScrolling = false
    /**
     * Set while a fetch is in flight so that repeated activations do not start overlapping
     * requests.
     */
    private val requesting = AtomicBoolean(false)

    /**
     * View changes from these callbacks are posted through ThreadUtils2.runOnUi. Completion and
     * error both lead to playVideoOnUi, so a failed video advances the carousel the same way a
     * finished one does.
     */
    private val videoCallback = object : PlayerCallback() {
        // Once the video is ready, the background behind it is shown and the loading indicator
        // that doPlay turned on for the current page is hidden.
        override fun onPrepared(path: String?, vararg args: Any?) {
            super.onPrepared(path, *args)
            Log.d(TAG, "MiteeTVOperationViewHolder VideoPlayer onPrepared: $path")
            ThreadUtils2.runOnUi( Runnable {
                videoBgView?.visibility = View.VISIBLE
                findCurrentItemHolder()?.also {
                    it.setLoadingVisible(false)
                }
            })
        }

        override fun onComplete(path: String?, vararg args: Any?) {
            super.onComplete(path, *args)
            Log.d(TAG, "MiteeTVOperationViewHolder VideoPlayer onComplete: $path")
        }

        override fun onAutoComplete(path: String?, vararg args: Any?) {
            super.onAutoComplete(path, *args)
            Log.d(TAG, "MiteeTVOperationViewHolder VideoPlayer onAutoComplete: $path")
            playVideoOnUi(path)
        }

        override fun onPlayError(path: String?, vararg args: Any?) {
            super.onPlayError(path, *args)
            Log.d(TAG, "MiteeTVOperationViewHolder VideoPlayer onPlayError: $path")
            playVideoOnUi(path)
        }
    }

    /**
     * setupViewPager runs before the adapter is attached. The layout must contain R.id.viewPager,
     * because the !! makes construction throw otherwise.
     */
    init {
        viewPager?.orientation = ViewPager2.ORIENTATION_HORIZONTAL

        setupViewPager()
        slowScrollHelper = ViewPager2SlowScrollHelper(viewPager!!, scrollDuration)
        adapter = MiteeTVOperationAdapter(rounded)
        viewPager.adapter = adapter
        viewPager.offscreenPageLimit = 2

        // Strips the player down to a bare surface with no seek bar, start button or progress
        // bars; videoController drives playback instead.
        videoPlayer?.also { player ->
            player.setBottomContainerVisible(false)
            player.removeSeekBar()
            player.removeStartButton()
            player.removeBottomProgressBar()
            player.setShowPauseCover(true)
            player.setShowFullAnimation(false)
            thumbImageView = createThumbImageView()
            player.setThumbImageView(thumbImageView)
            player.setVideoAllCallBack(videoCallback)
            videoController = PlayControllerFactory.create(player, false)
        }

        indicatorView?.apply {
            setSliderColor(resources.getColor(R.color.white_10), -1)
            setSliderGap(UI.flexAP(5).toFloat())
            setSliderWidth(UI.flexAP(5).toFloat())
            setSlideMode(2)
            setIndicatorStyle(4)
        }

        Log.d(TAG, "******** blur roundCorner=${blurBackground?.roundCorner}, 19dp=${UI.flexAP(19)}")
    }

    /**
     * Runs each time the row becomes active. It attaches listeners, reloads data and, after 200
     * ms, runs page selection again so the current page's video restarts after deactivate()
     * released it.
     */
    override fun activate() {
        super.activate()
        Log.d(TAG, "MiteeTVOperationViewHolder onViewAttachedToWindow")

        if (!pageCallbackRegistered) {
            viewPager?.registerOnPageChangeCallback(pageCallback)
            pageCallbackRegistered = true
        }
        videoPlayer?.setVideoAllCallBack(videoCallback)
        refreshDataList()
        ThreadUtils2.removeCallbacks(pageSelectRunnable)
        // Removing before posting keeps a single pending selection, even if onPageSelected fires
        // within the same 200 ms.
        ThreadUtils2.runOnUiDelayed(200L, pageSelectRunnable)
    }

    /**
     * Both timers are cancelled before the player stops, so neither a pending page selection nor
     * an auto-advance can restart playback on the inactive row.
     */
    override fun deactivate() {
        super.deactivate()
        Log.d(TAG, "MiteeTVOperationViewHolder onViewDetachedFromWindow, stop play.")
        stopAutoScroll()
        ThreadUtils2.removeCallbacks(pageSelectRunnable)
        videoController?.stop()
        videoController?.release()
    }

    /**
     * Only the player is released here; deactivate() cancels the timers.
     */
    override fun onRecycle() {
        super.onRecycle()
        Log.d(TAG, "MiteeTVOperationViewHolder onViewRecycled, stop play.")
        videoController?.stop()
        videoController?.release()
    }

    override fun resizeItem() {
        if (itemView.context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Scale the 555x312 base size by screen width relative to 1280, capped at 3840
            val scale = min(DisplayUtils.getScreenWidth(itemView.context), 3840) / 1280.0f
            // For example, a 1920-pixel-wide screen gives a scale of 1.5 and an 832x468 item; a
            // screen 3840 wide or wider gives a scale of 3 and 1665x936.
            itemView.layoutParams?.also {
                it.width = (555 * scale).toInt()
                it.height = (scale * 312).toInt()
                itemView.layoutParams = it
            }
        }
    }

    /**
     * Pager content comes from refreshDataList() on activate(); binding only attaches the player
     * callback again.
     */
    override fun bind(data: MiteeTVBean) {
        Log.d(TAG, "MiteeTVOperationViewHolder setData")
        videoPlayer?.setVideoAllCallBack(videoCallback)
    }

    /**
     * Placeholder list used when dataList is empty, before the first fetch returns a non-empty
     * list.
     */
    open fun createDefaultData(): List<MiteeTVOperationBean> {
        return listOf(MiteeTVOperationBean().apply {
            poster = "file:///android_asset/images/tv_block_1.webp"
        })
    }

    /**
     * Called synchronously on the background thread from requestOperationData. A null result
     * leaves the current pages untouched, and the token is null when no user info is stored.
     */
    open fun requestOperationResp(): MiteeBaseResp<List<MiteeTVOperationBean>>? {
        val tvApi = ApiFactory.create<TvOperationApi>(HttpConfig2.SCREEN)
        return tvApi?.run {
            getTvOperationBlock(UserManager.getUserInfo()?.access_token)
        }
    }

    /**
     * Receives the raw pager position. For example, with three items a raw position of 4 gives p =
     * 1. The check below compares raw values, so positions 1 and 4 count as different selections.
     */
    private fun onPageChanged(v: Int) {
        val p = if (dataList.isEmpty()) v else v % dataList.size
        Log.d(TAG, "MiteeTVOperationViewHolder onPageSelected parsed position : $p, lastPos=$lastPosition")
        // Skips a raw position that was already handled, such as the delayed runnable firing again
        // for the same page, so the video is not restarted.
        if (lastPosition == v) {
            Log.d(TAG, "ignore same pos.")
            return
        }
        lastPosition = v

        if (p in 0..dataList.size) {
            Log.d(TAG, "page data: ${dataList[p]}")
            // The thumbnail shown before playback is loaded by Glide from the same video_url.
            dataList[p].video_url?.also {
                videoPlayer?.setThumbImageView(thumbImageView)
                thumbImageView?.also {
                    Glide.with(itemView.context)
                        .load(dataList[p].video_url)
                        .into(it)
                }
            }
            // Runs for every selected page, with or without a URL; doPlay chooses between playing
            // and resuming auto-scroll.
            playVideoDelayed(dataList[p].video_url)
        } else {
            Log.d(TAG, "page data OutOfRange")
        }
        indicatorView?.onPageSelected(p)
    }

    /**
     * The animated change is handed to slowScrollHelper, whose speed was set from scrollDuration
     * when it was built.
     */
    private fun scrollToPage(
        pager: ViewPager2,
        nextItem: Int,
        duration: Long,
        interpolator: TimeInterpolator,
        pagerWidth: Int,
    ) {
        slowScrollHelper?.smoothScrollToPage(nextItem)
    }

    private fun setupViewPager() {
        // 设置页面转换器
        viewPager?.setPageTransformer(AlphaPageTransformer())
        try {
            // Reach the inner RecyclerView by reflection to disable its nested scrolling
            val viewPagerClass = viewPager?.javaClass
            val recyclerViewField = viewPagerClass?.getDeclaredField("mRecyclerView")
            recyclerViewField?.setAccessible(true)
            val recyclerView = recyclerViewField?.get(viewPager) as RecyclerView?
            recyclerView?.let {
                it.setNestedScrollingEnabled(false)
            }
        } catch (e: Exception) {
            // If the field lookup fails, the error is only logged and the pager keeps working with
            // nested scrolling left on.
            Log.w(TAG, "MiteeTVOperationViewHolder changeViewPager error: $e")
            e.printStackTrace()
        }
    }

    /**
     * Shared delayed entry point posted by activate() and onPageSelected. It reads currentItem
     * when it runs, not the position that triggered it, so rapid page changes settle on the final
     * page.
     */
    private val pageSelectRunnable = Runnable {
        onPageChanged(viewPager?.currentItem ?: 0)
    }

    private val pageCallback = object : ViewPager2.OnPageChangeCallback() {
        // Any drag or settle stops the video and hides its background at once, so no video stays
        // on screen over sliding pages; playback starts again only through the delayed selection.
        override fun onPageScrollStateChanged(state: Int) {
            super.onPageScrollStateChanged(state)
            if (state != ViewPager2.SCROLL_STATE_IDLE) {
                videoController?.stop()
                videoPlayer?.clearThumbImageView()
                videoBgView?.visibility = View.GONE
            }
        }

        // Positions are reduced modulo the list size so the indicator stays within its page count.
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            super.onPageScrolled(this@MiteeTVOperationViewHolder.position, positionOffset, positionOffsetPixels)
            var p = position
            if (dataList.isNotEmpty()) {
                p = p % dataList.size
            }
            indicatorView?.onPageScrolled(p, positionOffset, positionOffsetPixels)
        }

        override fun onPageSelected(position: Int) {
            Log.d(TAG, "MiteeTVOperationViewHolder onPageSelected raw position : $position, + isFakeDragging=${viewPager?.isFakeDragging}")
            super.onPageSelected(position)
            ThreadUtils2.removeCallbacks(pageSelectRunnable)
            ThreadUtils2.runOnUiDelayed(200L, pageSelectRunnable)
        }
    }

    /**
     * Cancels the pager's own horizontal movement and cross-fades instead. For example, at
     * position 0.25 the page is shifted back by a quarter of its width and drawn at alpha 0.75.
     * Pages more than one width away are fully transparent.
     */
    class AlphaPageTransformer : ViewPager2.PageTransformer {
        override fun transformPage(page: View, position: Float) {
            val pageWidth = page.width
            when {
                position < -1 -> { // [-Infinity,-1)
                    // 该页面在屏幕左侧，不可见
                    page.alpha = 0f
                }
                position <= 1 -> { // [-1,1]
                    // 动画进行中
                    if (position < 0) { // [-1,0)
                        // 该页面正在向左滑出视野
                        page.translationX = pageWidth * -position
                    } else { // [0,1]
                        // 该页面在屏幕右侧准备滑入视野
                        page.translationX = pageWidth.toFloat()
                        page.translationX = pageWidth * -position
                    }
                    // 按偏移量淡入淡出
                    page.alpha = max(0f, 1 - abs(position))
                }
                else -> { // (1,+Infinity]
                    // 该页面在屏幕右侧，不可见
                    page.alpha = 0f
                }
            }
        }
    }

    /**
     * FIT_CENTER scales the whole frame to fit without cropping.
     */
    private fun createThumbImageView(): ImageView? {
        val imageView = ImageView(itemView.context)
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        return imageView
    }

    /**
     * Advances one page per interval. With three pages (max index 2), pages 0 and 1 animate to the
     * next page, while page 2 jumps to 0 without animation. It reposts itself only while
     * autoScrolling is true, so stopAutoScroll() ends the chain.
     */
    private val autoChangeRunnable = object : Runnable {
        override fun run() {
            val current = viewPager?.currentItem ?: 0
            var max = adapter?.itemCount ?: dataList.size
            max -= 1
            val next = current + 1
            Log.d(TAG, "auto change page to : $next, maxIndex=$max")
            if (current >= max) {
                Log.d(TAG, "next page outOfRange, directly to 0")
                viewPager?.setCurrentItem(0, false)
            } else {
                viewPager?.let {
                    scrollToPage(it, next, scrollDuration, AccelerateDecelerateInterpolator(), it.width)
                }
            }
            if (autoScrolling) {
                ThreadUtils2.runOnUiDelayed(autoPlayInterval, this)
            }
        }
    }

    /**
     * Removing before posting keeps at most one pending tick. With one page or none the flag is
     * still set, but nothing is posted.
     */
    private fun startAutoScroll() {
        autoScrolling = true
        ThreadUtils2.removeCallbacks(autoChangeRunnable)
        if (dataList.size > 1) {
            ThreadUtils2.runOnUiDelayed(autoPlayInterval, autoChangeRunnable)
        }
    }

    private fun stopAutoScroll() {
        autoScrolling = false
        ThreadUtils2.removeCallbacks(autoChangeRunnable)
    }

    /**
     * Resetting lastPosition makes the next delayed selection replay the current page. The
     * placeholder is added only when the list is empty, so an earlier fetched list stays on screen
     * while a new one loads.
     */
    private fun refreshDataList() {
        Log.d(TAG, "MiteeTVOperationViewHolder refreshDataList, start getTvOperationBlock, isRequesting=${requesting.get()}")
        lastPosition = -1
        if (dataList.isEmpty()) {
            dataList.addAll(createDefaultData())
            updateAdapter()
        }
        if (requesting.get()) return
        ThreadUtils.runOnBackground {
            requestOperationData()
        }
    }

    private fun requestOperationData() {
        // Checked again because this runs later on the background thread, after refreshDataList's
        // own check.
        if (requesting.get()) {
            return
        }
        requesting.set(true)
        try {
            var resp = requestOperationResp()
            Log.d(TAG, "getTvOperationBlock, resp=${resp}")
            val data: List<MiteeTVOperationBean>? = resp?.data
            // A null response, null data or empty list keeps the current pages.
            if (resp != null && data != null && data.isNotEmpty()) {
                var changed = true
                // Lists of equal size are compared item by item with isSame; a difference in size
                // counts as changed without any comparison.
                if (dataList.size == data.size) {
                    changed = false
                    for (i in 0..<dataList.size) {
                        if (!dataList[i].isSame(data[i])) {
                            changed = true
                            break
                        }
                    }
                }
                Log.d(TAG, "dataSize=${data.size}, isChanged=${changed}")
                if (changed) {
                    // The list is replaced on the UI thread, where the adapter and pager read it.
                    ThreadUtils2.runOnUi {
                        dataList.clear()
                        dataList.addAll(data)
                        // Read before updateAdapter moves to page 0. ViewPager2 does not report
                        // selecting the page it already shows, so when the pager was on page 0 the
                        // selection is fired by hand to start the new first page.
                        val wasWatchingFirstOnRefresh = (viewPager?.currentItem ?: 0) == 0
                        lastPosition = -1
                        updateAdapter()
                        if (wasWatchingFirstOnRefresh) {
                            viewPager?.post {
                                pageCallback.onPageSelected(0)
                            }
                        }
                    }
                }
            }
        } finally {
            requesting.set(false)
        }
    }

    /**
     * Each data update returns the pager to page 0 without animation and resizes the indicator.
     * With more than one page, auto-scroll restarts from a full interval.
     */
    private fun updateAdapter() {
        adapter?.apply {
            setData(dataList)
            Log.d(TAG, "onDataLoaded, setCurrentItem to 0")
            viewPager?.setCurrentItem(0, false)
            indicatorView?.also {
                it.setPageSize(dataList.size)
                it.notifyDataChanged()
            }
        }
        if (dataList.size > 1) {
            startAutoScroll()
        }
    }

    /**
     * The pager's first child is its inner RecyclerView. The lookup gives null when the current
     * page's holder is not laid out, and the callers then skip their update.
     */
    private fun findCurrentItemHolder(): MiteeTVOperationItemViewHolder? {
        return ((viewPager?.getChildAt(0) as RecyclerView)
            .findViewHolderForAdapterPosition(viewPager?.currentItem ?: 0)
                as MiteeTVOperationItemViewHolder?)
    }

    /**
     * Runs when a video ends or fails. If the row is active, it resumes auto-scroll and advances
     * at once, but only if the finished URL belongs to the current page, using the same wrap rule
     * as autoChangeRunnable.
     */
    private fun playVideoOnUi(url: String?) {
        ThreadUtils2.runOnUi( Runnable {
            videoBgView?.visibility = View.GONE
            if (isActive) {
                startAutoScroll()

                val current = viewPager?.currentItem ?: 0
                if (dataList[current % dataList.size].video_url == url) {
                    var max = adapter?.itemCount ?: dataList.size
                    max -= 1
                    val next = current + 1
                    Log.d(TAG, "video finish change page to : $next, maxIndex=$max")
                    if (current >= max) {
                        Log.d(TAG, "next page outOfRange, directly to 0")
                        viewPager?.setCurrentItem(0, false)
                    } else {
                        viewPager?.let {
                            scrollToPage(it, next, scrollDuration, AccelerateDecelerateInterpolator(), it.width)
                        }
                    }
                } else {
                    Log.d(TAG, "video finish but not current video page, not change page directly.")
                }
            }
        } )

    }

    /**
     * Lets subclasses reach the background view that is shown behind a prepared video.
     */
    protected fun getVideoBgView(): View? {
        return videoBgView
    }

    /**
     * Posts doPlay to the UI thread with no added delay.
     */
    private fun playVideoDelayed(mUrl: String?) {
        ThreadUtils2.runOnUi( Runnable {
            doPlay(mUrl)
        } )
    }

    /**
     * Always stops the previous video and shows the page's loading indicator first. With an empty
     * or null URL, the page animates, the player is released and hidden, and auto-scroll runs.
     * With a URL, auto-scroll pauses until the player callbacks resume it.
     */
    private fun doPlay(mUrl: String?) {
        videoController?.stop()
        videoBgView?.visibility = View.GONE
        findCurrentItemHolder()?.setLoadingVisible(true)
        if (TextUtils.isEmpty(mUrl)) {
            Log.d(TAG, "MiteeTVOperationViewHolder releasePlay cause null url")
            findCurrentItemHolder()?.startAnim()
            videoController?.release()
            videoPlayer?.clearThumbImageView()
            videoPlayer?.visibility = View.GONE
            startAutoScroll()
        } else {
            Log.d(TAG, "MiteeTVOperationViewHolder startPlay : $mUrl")
            stopAutoScroll()
            videoPlayer?.visibility = View.VISIBLE
            videoPlayer?.setThumbImageView(thumbImageView)
            videoController?.play(mUrl)
            findCurrentItemHolder()?.stopAnim()
        }
    }
}
