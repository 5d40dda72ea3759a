/*
 * Shows a vertical list of operation items with one shared video player that sits over whichever
 * item is fully visible once scrolling stops. The list starts with built-in default data, then a
 * background request replaces it on the UI thread only when the fetched list differs. The scroll
 * listener and key listener move currentIndex, and playVideo reads it to pick what to play.
 * Playback start and stop are paired with stopping or starting the current item's animation.
 * Lifecycle hooks such as activate, onStart, onHide and onStop start, resume or release the player
 * in that order.
 */
package com.selsarix.mitee.tv.main

import android.content.res.Configuration
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selsarix.miitee.util.UI
import com.selsarix.mitee.container.video.player.MiiteeVideoPlayer
import com.selsarix.mitee.container.video.player.PlayController
import com.selsarix.mitee.container.video.player.PlayControllerFactory
import com.selsarix.mitee.container.video.player.PlayerCallback
import com.selsarix.mitee.display.ScreenMetrics
import com.selsarix.mitee.http.ApiFactory
import com.selsarix.mitee.http.HttpConfig2
import com.selsarix.mitee.http.data.base.MiteeBaseResp
import com.selsarix.mitee.http.data.screen.MiteeTVOperationBean
import com.selsarix.mitee.http.utils.ThreadUtils
import com.selsarix.mitee.http.utils.ThreadUtils2
import com.selsarix.mitee.tv.R
import com.selsarix.mitee.tv.main.operation.MiteeTVAboutAdapter
import com.selsarix.mitee.tv.main.operation.MiteeTVAboutItemViewHolder
import com.selsarix.mitee.tv.view.VerticalItemDecoration
import com.selsarix.mitee.user.UserManager
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.min

/**
 * Subclasses can override getDefaultData and fetchOperationBlock to supply other list content;
 * rounded is passed straight to the adapter.
 */
open class MiteeTVAboutViewHolder(itemView: View, private val rounded: Boolean) :
    MiteeTVViewHolder(itemView) {
    /**
     * One player instance is reused for every item and is moved by changing its top margin instead
     * of being placed inside each row.
     */
    private val player: MiiteeVideoPlayer? = itemView.findViewById(R.id.player_view)
    private val recyclerView: RecyclerView? = itemView.findViewById(R.id.recycler_view)
    private val isRequesting = AtomicBoolean(false)
    private var dataList = mutableListOf<MiteeTVOperationBean>()
    /**
     * Adapter position of the focused item; it is updated only when a scroll settles, so the key
     * listener steps from the last settled position.
     */
    private var currentIndex = 0
    /**
     * When true, onStart resumes the paused video instead of restarting it; releasePlay clears it.
     */
    private var pausePlay = false
    /**
     * Scratch array filled by getLocationOnScreen in the scroll listener.
     */
    val locationBuffer = IntArray(2)

    private var adapter: MiteeTVAboutAdapter? = null
    private var videoController: PlayController? = null
    private var videoCallback: PlayerCallback? = null
    private var thumbImageView: ImageView? = null

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
        }

        // An idle state means a scroll just finished, so the newly settled item gets focus and its
        // video; dragging or settling tears playback down so the video never slides with the list.
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                (recyclerView.layoutManager as LinearLayoutManager).let {
                    currentIndex = it.findFirstCompletelyVisibleItemPosition()
                    // findFirstCompletelyVisibleItemPosition returns a negative value when no item
                    // fits fully, and then nothing is played.
                    if (currentIndex < 0) {
                        return
                    }
                    val view: View? = it.findViewByPosition(currentIndex)
                    view?.requestFocus()
                    // dataList may be shorter than the adapter position during a data swap, so an
                    // IndexOutOfBounds is caught and printed.
                    try {
                        if (!TextUtils.isEmpty(dataList[currentIndex].video_url)) {
                            view?.getLocationOnScreen(locationBuffer)
                            val layoutParams = player?.layoutParams
                            if (layoutParams is ConstraintLayout.LayoutParams) {
                                // Aligns the player with the item's top inside the parent; for
                                // example, an item whose top is 120 px gives the player a 120 px
                                // top margin.
                                layoutParams.topMargin = view?.top ?: 0
                            }
                            player?.layoutParams = layoutParams
                            player?.visibility = View.VISIBLE
                            playVideo(dataList[currentIndex].video_url)
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } else {
                // Restarts the item's own animation while its video is hidden.
                currentItemHolder?.startAnim()
                videoController?.stop()
                videoController?.release()
                player?.clearThumbImageView()
                player?.visibility = View.GONE
            }
        }
    }

    /**
     * KEYCODE_DPAD_DOWN moves to the next item. Every other key
     * moves to the previous one. The first and last items ignore moves past the ends.
     */
    private val keyListener = { key: View, keyCode: Int, p: Int ->
        Log.e(TAG, "keyCode = $keyCode size = ${dataList.size} currentIndex = $currentIndex")
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            // On the last item (size - 1) the down key is ignored; with 3 items and currentIndex
            // 2, nothing scrolls.
            if (currentIndex != dataList.size - 1) {
                // Posting defers the scroll until after the current key event; the resulting idle
                // state then updates currentIndex and starts playback.
                recyclerView?.post {
                    recyclerView.layoutManager?.smoothScrollToPosition(recyclerView,RecyclerView.State(),currentIndex+1)
                }

            }
        }else{
            if (currentIndex != 0) {
                recyclerView?.post {
                    recyclerView.layoutManager?.smoothScrollToPosition(recyclerView,RecyclerView.State(),currentIndex-1)
                }

            }
        }
    }

    init {
        // The centering layout manager, together with the 30 dp vertical spacing, decides which
        // item ends up fully visible after a scroll.
        recyclerView?.layoutManager = CenterLinearLayoutManager(itemView.context)
        recyclerView?.addItemDecoration(VerticalItemDecoration(0, UI.dp(30)))
        adapter = MiteeTVAboutAdapter(rounded)
        recyclerView?.adapter = adapter
        // The adapter forwards item key events to keyListener, so D-pad navigation goes through
        // smooth scrolling rather than default focus search.
        adapter?.setCallback(keyListener)

        player?.let {
            // Strips all playback controls so the player shows only video and its cover image.
            it.setBottomContainerVisible(false)
            it.removeSeekBar()
            it.removeStartButton()
            it.removeBottomProgressBar()
            it.setShowPauseCover(true) // 播放暂停时显示封面
            it.setShowFullAnimation(false)
            thumbImageView = createThumbImageView()
            it.setThumbImageView(thumbImageView)
            it.setVideoAllCallBack(videoCallback)
            videoController = PlayControllerFactory.create(it, false)
        }
        player?.visibility = View.GONE

        recyclerView?.addOnScrollListener(scrollListener)

        Log.d(TAG, "******** blur roundCorner=${blurBackground?.roundCorner}, 19dp=${UI.dp(19)}")

        // Callbacks keep the item animation in step with playback: it stops once a video is
        // prepared and restarts when playback completes.
        videoCallback = object : PlayerCallback() {
            override fun onAutoComplete(s: String?, vararg objects: Any?) {
                super.onAutoComplete(s, *objects)
                currentItemHolder?.startAnim()
                Log.d(TAG, "MiteeTVOperationViewHolder VideoPlayer onAutoComplete: $s")
            }

            override fun onPlayError(s: String?, vararg objects: Any?) {
                super.onPlayError(s, *objects)
                Log.d(TAG, "MiteeTVOperationViewHolder VideoPlayer onPlayError: $s")
            }

            override fun onPrepared(s: String?, vararg objects: Any?) {
                super.onPrepared(s, *objects)
                Log.d(TAG, "MiteeTVOperationViewHolder VideoPlayer onPrepared: $s")
                // onPrepared touches views, so the animation stop is posted to the UI thread.
                ThreadUtils2.runOnUiThread { currentItemHolder?.stopAnim() }
            }

            override fun onComplete(s: String?, vararg objects: Any?) {
                super.onComplete(s, *objects)
                Log.d(TAG, "MiteeTVOperationViewHolder VideoPlayer onComplete: $s")
                currentItemHolder?.startAnim()
            }
        }

    }

    private fun createThumbImageView(): ImageView? {
        return ImageView(itemView.context).apply {
            scaleType = ImageView.ScaleType.FIT_CENTER
        }
    }

    /**
     * Looks up the holder at currentIndex; it is null while that position is not laid out, so
     * every caller uses safe calls.
     */
    private val currentItemHolder: MiteeTVAboutItemViewHolder?
        get() {
            val holder= recyclerView?.findViewHolderForAdapterPosition(currentIndex)
            Log.e("ABB","find holder = $holder")
            return if (holder != null) {
                holder as MiteeTVAboutItemViewHolder
            } else {
                null
            }
        }

    /**
     * Hands the adapter the same list instance, then posts focus and playback so they run after
     * the new layout pass has created the item views.
     */
    private fun updateAdapter() {
        adapter?.let {
            it.setData(dataList)
            Log.d(TAG, "onDataLoaded, setCurrentItem to 0")
            recyclerView?.post {
                try {
                    recyclerView.layoutManager?.let {
                        val view: View? = it.findViewByPosition(currentIndex)
                        view?.requestFocus()
                    }
                    // Throws if dataList is empty; the catch below absorbs that case.
                    if (!TextUtils.isEmpty(dataList[currentIndex].video_url)) {
                        playVideo(dataList[currentIndex].video_url)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * 列表为空时先使用内置好的数据，后台静默去请求接口，数据有变化时再刷新。
     */
    private fun refreshDataList() {
        Log.d(TAG, "MiteeTVOperationViewHolder refreshDataList, start getTvOperationBlock, isRequesting=${isRequesting.get()}")
        // The defaults are added only once, when nothing is loaded yet, so a later refresh keeps
        // showing the previous data until the request returns.
        if (dataList.isEmpty()) {
            dataList.addAll(getDefaultData())
            updateAdapter()
        }
        if (isRequesting.get()) {
            return
        }
        ThreadUtils.execute(Runnable {
            // Checked again on the worker thread because several refreshes may be queued before
            // the first one sets the flag.
            if (isRequesting.get()) {
                return@Runnable
            }
            isRequesting.set(true)
            try {
                val resp = fetchOperationBlock()
                Log.d(TAG, "getTvOperationBlock, resp=$resp")
                val newList = resp?.data
                // A failed or empty response leaves the current list as it is.
                if (resp == null || newList.isNullOrEmpty()) {
                    return@Runnable
                }
                val oldDataList= dataList
                // Sizes are compared first; for example, one default item against three fetched
                // items counts as changed without any element check.
                var isChanged= oldDataList.size != newList.size
                if (!isChanged) {
                    for ((i, oldData) in oldDataList.withIndex()) {
                        if (!oldData.isSame(newList[i])) {
                            isChanged= true
                            break
                        }
                    }
                }
                Log.d(TAG, "dataSize=${newList.size}, isChanged=$isChanged")
                if (isChanged) {
                    // The list and the adapter are only touched on the UI thread.
                    ThreadUtils2.runOnUiThread {
                        dataList.clear()
                        dataList.addAll(newList)
                        updateAdapter()
                    }
                }
            } finally {
                // Cleared in finally so a thrown request does not block later refreshes.
                isRequesting.set(false)
            }
        })
    }

    /**
     * Registers the callback again on every activation, then loads or refreshes data.
     */
    override fun activate() {
        super.activate()
        Log.d(TAG, "MiteeTVOperationViewHolder onViewAttachedToWindow")
        player?.setVideoAllCallBack(videoCallback)
        refreshDataList()
    }

    override fun deactivate() {
        super.deactivate()
        Log.d(TAG, "MiteeTVOperationViewHolder onViewDetachedFromWindow, stop play.")
        videoController?.stop()
        videoController?.release()
    }

    override fun onRecycle() {
        super.onRecycle()
        Log.d(TAG, "MiteeTVOperationViewHolder onViewRecycled, stop play.")
        videoController?.stop()
        videoController?.release()
    }

    /**
     * Scales a 713 by 556 base size from a 1280-wide reference, with width capped at 3840; a 1920
     * px screen gives scale 1.5 and 1069 by 834, and 4096 px is clamped to a scale of 3.0.
     */
    override fun resizeItem() {
        if (itemView.context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            val scale = min(ScreenMetrics.getScreenWidth(itemView.context), 3840) / 1280f
            itemView.layoutParams?.let {
                it.width = (713 * scale).toInt()
                it.height = (556 * scale).toInt()
                itemView.layoutParams = it
            }
        }
    }

    /**
     * The bound MiteeTVBean is not read; the list content comes from refreshDataList.
     */
    override fun bind(data: MiteeTVBean) {
        Log.d(TAG, "MiteeTVOperationViewHolder setData")
        player?.setVideoAllCallBack(videoCallback)
    }

    /**
     * Single local-asset poster shown before the network list arrives.
     */
    open fun getDefaultData(): List<MiteeTVOperationBean> {
        return listOf(
            MiteeTVOperationBean().also {
                it.poster="file:///android_asset/images/tv_mode_block_1.webp"
                it.title=""
            },
        )
    }

    /**
     * Blocking request run from refreshDataList's worker thread; a missing user gives a null
     * access token.
     */
    open fun fetchOperationBlock(): MiteeBaseResp<MutableList<MiteeTVOperationBean>>? {
        return ApiFactory.create(HttpConfig2.SCREEN)?.getTvOperationBlock(UserManager.getUserInfo()?.access_token)
    }

    /**
     * Stops any current video first so only one plays; an empty URL hides the player and brings
     * back the item animation instead.
     */
    private fun playVideo(s: String?) {
        ThreadUtils2.runOnUiThread {
            videoController?.stop()
            if (TextUtils.isEmpty(s)) {
                Log.d(TAG, "MiteeTVOperationViewHolder releasePlay cause null url")
                currentItemHolder?.startAnim()
                videoController?.release()
                player?.clearThumbImageView()
                player?.visibility = View.GONE
            } else {
                Log.d(TAG, "MiteeTVOperationViewHolder startPlay : $s")
                player?.visibility = View.VISIBLE
                player?.setThumbImageView(thumbImageView)
                currentItemHolder?.stopAnim()
                videoController?.play(s)
            }
        }
    }

    /**
     * Only stops and releases; the player view is left in place and is not hidden.
     */
    override fun onShow() {
        Log.d(TAG, "MiteeTVOperationViewHolder onDestroy")
        super.onShow()
        videoController?.stop()
        videoController?.release()
    }

    /**
     * Unlike onStop, this also hides the player, clears its thumbnail and resets pausePlay.
     */
    private fun releasePlay() {
        videoController?.stop()
        videoController?.release()
        val holder = currentItemHolder
        holder?.startAnim()
        player?.visibility = View.GONE
        player?.clearThumbImageView()
        pausePlay = false
    }

    override fun onHide() {
        Log.d(TAG, "MiteeTVOperationViewHolder onPause")
        super.onHide()
        releasePlay()
    }

    override fun onStart() {
        Log.d(TAG, "MiteeTVOperationViewHolder onResume， pausePlay=$pausePlay")
        super.onStart()
        // A paused video is resumed; otherwise the current item's video is started again, with an
        // out-of-range index caught below.
        if (pausePlay) {
            pausePlay = false
            videoController?.resume()
        } else {
            try {
                playVideo(dataList[currentIndex].video_url)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Also refreshes data, so the list can change whenever the screen starts.
        refreshDataList()
    }

    override fun onStop() {
        Log.d(TAG, "MiteeTVOperationViewHolder onStop")
        super.onStop()
        videoController?.stop()
        videoController?.release()
    }

    companion object {
        private const val TAG = "MiteeTVAbout"
    }
}
