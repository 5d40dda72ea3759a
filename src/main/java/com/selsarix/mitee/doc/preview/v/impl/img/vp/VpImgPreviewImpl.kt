/*
 * Shows a file's preview pages in a horizontal ViewPager2 and, for video files, drives playback on
 * a SurfaceView through an IVideoHelper with a MediaControlView overlay. setData builds one
 * PreviewItemData per preview URL, sizes the pager, surface and controls by scene and file
 * category, and seeds a ShowState that carries position, play state and scale. refreshUI then
 * hands the list to DocPreviewAdapter and schedules playback. Page changes go through
 * onPageSelected and onPageScrollStateChanged into a 200 ms delayed start-or-stop runnable. The
 * video callback seeks to the saved position on prepare, then runs a one-second timer that updates
 * the time text and posts a report event every fifth tick; the scene and self-file flag should be
 * set before setData, which reads them.
 */
package com.selsarix.mitee.doc.preview.v.impl.img.vp

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2
import com.alibaba.fastjson.JSON
import com.selsarix.miitee.data.cloud.FileCategory
import com.selsarix.miitee.doc.preview.data.FilePreviewData
import com.selsarix.miitee.doc.preview.data.PreviewImgConfig
import com.selsarix.miitee.doc.preview.data.ScaleConfig
import com.selsarix.miitee.doc.preview.v.impl.np.ScaleDocPreviewItemView
import com.selsarix.miitee.doc.preview.v.impl.np.newscale.OnScaleListener
import com.selsarix.miitee.doc.preview.v.impl.np.video.IVideoCallback
import com.selsarix.miitee.doc.preview.v.impl.np.video.IVideoHelper
import com.selsarix.miitee.doc.preview.v.impl.np.video.MediaControlView
import com.selsarix.miitee.doc.preview.v.impl.np.video.MiteeVideoHelper
import com.selsarix.miitee.event.NotifyImageEvent
import com.selsarix.miitee.event.OnScaleEvent
import com.selsarix.miitee.event.OnVideoPlayEvent
import com.selsarix.miitee.event.VideoEvent
import com.selsarix.miitee.homepage.FeatureConfig
import com.selsarix.miitee.homepage.history.MiteeRoomListAdapter
import com.selsarix.miitee.homepage.newcloud.CloudScene
import com.selsarix.miitee.util.DimensUtils
import com.selsarix.miitee.util.UI
import com.selsarix.miitee.util.logger.SmartConstans
import com.selsarix.mitee.R
import com.selsarix.mitee.doc.preview.m.PreviewItemData
import com.selsarix.mitee.doc.preview.v.DocItemClickListener
import com.selsarix.mitee.doc.preview.v.IPageablePreviewCallback
import com.selsarix.mitee.doc.preview.v.impl.IDocPreviewView
import com.selsarix.mitee.doc.preview.v.impl.img.DocPreviewAdapter
import com.selsarix.mitee.http.data.room.body.ShowState
import com.selsarix.mitee.http.utils.MiteeIOThread
import com.selsarix.mitee.http.utils.MiteeUIThread
import java.util.LinkedList
import kotlin.math.max
import kotlin.math.roundToInt
import org.greenrobot.eventbus.EventBus

/**
 * 文档预览view,带缩放功能
 */
class VpImgPreviewImpl(val context: Context, vertical: Boolean) :
    ViewPager2.OnPageChangeCallback(),
    IDocPreviewView {
    /**
     * Root view inflated in init and returned by getView; it holds the pager, surface view,
     * control bar, pause image and page tip.
     */
    private val layout: ViewGroup
    /**
     * Pager whose items come from previewAdapter; it stays hidden until setData, or refreshUI with
     * data, makes it visible.
     */
    private val previewImageLayout: ViewPager2
    /**
     * Assigned in initView, which init calls, so every other method can use it.
     */
    private lateinit var previewAdapter: DocPreviewAdapter
    private var pageTipsView: TextView? = null
    /**
     * One entry per preview URL, rebuilt by setData; refreshUI pushes it into the adapter, and
     * every page index check uses its size.
     */
    private val dataList: MutableList<PreviewItemData> = LinkedList()
    /**
     * Index of the selected page, set only from onPageSelected; isVideoPage, delaySelectRunnable
     * and the loading-indicator hides all read it.
     */
    private var currPage = 0
    /**
     * Told the current page each time scrolling settles to idle.
     */
    var callback: IPageablePreviewCallback? = null
    /**
     * Chooses sizes and control layout in setData and refreshUI, and is forwarded to the adapter
     * and the video helper in setData.
     */
    private var scene = CloudScene.NETDISK

    /**
     * Ticks of updateTimeRunnable since the last report; reset to 0 by setData and on every fifth
     * tick.
     */
    @Volatile
    private var count = 0
    private var inScaleMode: Boolean = false
    /**
     * Set by setIsSelfFile; while false, tapping the pause image does nothing.
     */
    private var isSelfFile = false;

    // 视频相关
    private val TAG = "MiteeVideo"
    /**
     * Last value passed to setData; setSurfaceParams reads its video size from here.
     */
    private var previewData: FilePreviewData? = null
    private var surfaceView: SurfaceView? = null
    var mediaControlView: MediaControlView? = null
        private set
    private var pauseImgView: ImageView? = null
    private var videoHelper: IVideoHelper? = null
    /**
     * Shared playback and scale state: video_position is in seconds, local_video_position in
     * milliseconds, and video_play_state is 1 for playing and 0 for paused. It is handed to the
     * video helper, and scale callbacks write into it.
     */
    private var showState: ShowState? = null
    /**
     * Assigned in initVideoCallback, which init runs before handing it to the helper.
     */
    private lateinit var videoCallback: IVideoCallback
    /**
     * True after refreshUI gets a non-negative orientation; while set, delaySelectRunnable does
     * not start playback and refreshUI does not reload a video list into the adapter.
     */
    private var rotateScreen: Boolean = false
    /**
     * Toggled by the mute button and overwritten by compatVoice each time a video is prepared.
     */
    private var isMute: Boolean = false

    /**
     * Exposes dataList itself through a read-only type, so later setData calls show through.
     */
    val data: List<PreviewItemData>
        get() = dataList


    /**
     * Order matters: views are looked up before the helper is created on the surface view, and
     * both callbacks exist before the helper's callback is set and initView wires the adapter.
     */
    init {
        val identifier = R.layout.ss_doc_preview_image
        // 设置为横向滑动
        layout = LayoutInflater.from(context).inflate(identifier, null) as ViewGroup
        previewImageLayout = layout.findViewById<ViewPager2>(R.id.doc_preview)
        previewImageLayout.orientation = ViewPager2.ORIENTATION_VERTICAL
        previewImageLayout.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        surfaceView = layout.findViewById<SurfaceView>(R.id.surface_view)
        mediaControlView = layout.findViewById<MediaControlView>(R.id.media_control)
        pauseImgView = layout.findViewById<ImageView>(R.id.play_state)
        previewImageLayout.visibility = View.GONE
        // The surface view id must exist in the layout, or the non-null assertion throws here.
        videoHelper = MiteeVideoHelper.createVideoHelper(surfaceView!!)
        initVideoCallback()
        initControlCallback()
        videoHelper?.callback = videoCallback
        initView()
    }

    /**
     * Wires the control bar: play/pause, fullscreen, seek and mute each drive the helper and,
     * where present, update showState so the shared state matches what is shown.
     */
    private fun initControlCallback() {
        mediaControlView?.setListener(object : MediaControlView.OnMediaControlItemClickListener {
            override fun onPlayClick(play: Boolean) {
                Log.e(TAG, "onPlayClick isPlay = $play, state = ${JSON.toJSONString(showState)}")
                // The paused flag is set before the helper is resumed or paused, and the state
                // mirrors it as 1 or 0.
                videoHelper?.isPaused = !play
                showState?.video_play_state = if (play) 1 else 0
                setPlayState(play)
            }

            override fun onFullScreenClick(orientation: Int) {
                Log.d(TAG, "click fullscreen btn isVideoPage = ${isVideoPage()}")
                // Fullscreen is not handled here; it is posted on the EventBus for a subscriber
                // elsewhere.
                EventBus.getDefault().post(OnVideoPlayEvent().apply {
                    behavior = "fullscreen"
                })
            }

            // position is in milliseconds; the seconds field gets the integer division, so 65400
            // becomes 65.
            override fun onProgressChanged(position: Int) {
                showState?.let {
                    it.local_video_position = position
                    it.video_position = position / 1000
                }
                videoHelper?.seek(position, true)
            }

            override fun muteClick() {
                isMute = !isMute
                videoHelper?.mute(isMute)
                mediaControlView?.setMuteIcon(isMute)
            }
        })
    }

    /**
     * Shows the pause image while paused and hides it while playing, keeping it in step with the
     * helper.
     */
    private fun setPlayState(play: Boolean) {
        if (play) {
            pauseImgView?.visibility = View.GONE
            videoHelper?.resumePlay()
        } else {
            pauseImgView?.visibility = View.VISIBLE
            videoHelper?.pausePlay(true)
        }
    }

    /**
     * Creates the adapter, forwards scale changes both to the EventBus and into showState, and
     * registers this object as the pager's page-change callback.
     */
    private fun initView() {
        previewAdapter = DocPreviewAdapter(context)
        previewAdapter.setOnScaleListener(object : OnScaleListener {
            // ev may be null; then only the scale-mode event is posted and showState is left
            // unchanged.
            override fun onScaleEvent(inScale: Boolean, ev: NotifyImageEvent?) {
                EventBus.getDefault().post(OnScaleEvent(inScale))
                showState?.let {
                    ev?.apply {
                        it.scale = ev.scale
                        it.offset_x = ev.offset_x
                        it.offset_y = ev.offset_y
                        it.rotate = ev.rotate
                        it.doc_page_num = ev.page
                    }
                }
            }
        })
        previewAdapter.mustFullScreen = true
        previewImageLayout.adapter = previewAdapter
        // Keeps two pages on each side built, so neighbouring pages exist before they are swiped
        // to.
        previewImageLayout.offscreenPageLimit = 2;
        previewImageLayout.setPageTransformer(null)
        previewImageLayout.registerOnPageChangeCallback(this)
        pageTipsView = layout.findViewById<TextView>(R.id.doc_pageTips)
        // Tapping the pause image toggles playback using the control bar's current state as the
        // source, records it as 1 or 0, then seeks to the stored millisecond position.
        pauseImgView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (!isSelfFile) {
                    Log.e(TAG, "its not your share file")
                    return
                }
                mediaControlView?.let {
                    val state = !it.isPlaying()
                    setPlayState(state)
                    it.setPlaying(state)
                    showState?.video_play_state = if (state) 1 else 0
                    showState?.let {
                        videoHelper?.seek(it.local_video_position, false)
                    }
                    Log.e(TAG, "pauseImg click end state = ${JSON.toJSONString(showState)}")
                }
            }
        })
    }

    override fun getView(): View {
        return layout
    }

    /**
     * Maps a fraction of the list to a page: with 10 pages, 0.35 selects page 3, anything below 0
     * selects page 0, and 1.0 or more selects the last page.
     */
    override fun scrollToPosition(posPercent: Float, smoothScroll: Boolean) {
        if (posPercent < 0) {
            previewImageLayout.currentItem = 0
        } else if (posPercent >= 1.0) {
            previewImageLayout.currentItem = (dataList.size - 1)
        } else {
            previewImageLayout.currentItem = (dataList.size * posPercent).toInt()
        }
    }

    /**
     * Pages outside the accepted range are ignored; otherwise smoothScroll is passed through to
     * the pager.
     */
    override fun scrollToPage(page: Int, smoothScroll: Boolean) {
        val pageSize = dataList.size
        Log.d("MiteeRoom", " page = $page + size = ${dataList.size},inScaleMode = $inScaleMode")
        if (page >= 0 && pageSize >= page) {
            previewImageLayout.setCurrentItem(page, smoothScroll)
        }
    }

    override fun getCurPage(): Int {
        return previewImageLayout.currentItem
    }

    /**
     * Inverse of scrollToPosition: page 3 of 10 gives 0.3.
     */
    override fun getCurPosPercent(): Float {// 0——1
        return getCurPage()*1.0f/dataList.size
    }

    /**
     * Cancels the pending page-tip, control-hide and time-update tasks; the player itself is
     * released in onStop.
     */
    override fun destroy() {
        MiteeUIThread.removeTask(hidePageTipsRunnable)
        mediaControlView?.removeCallbacks(hideControlRunnable)
        MiteeUIThread.removeTask(updateTimeRunnable)
    }

    override fun onResume() {
    }

    override fun onPause() {
    }

    /**
     * Releases the helper; no method in this class creates a new one afterwards.
     */
    override fun onStop() {
        videoHelper?.release()
    }

    /**
     * Also forwards the flag to the control bar; setData forwards it to the helper and adapter, so
     * call this first.
     */
    override fun setIsSelfFile(selfFile: Boolean) {
        isSelfFile = selfFile
        mediaControlView?.setIsSelfFile(selfFile)
    }

    /**
     * Resets everything for a new file: seeds showState, stops the timer, clears the scale cache,
     * resizes pager, surface and control bar per scene, then refills dataList. The adapter itself
     * is not updated here; refreshUI does that.
     */
    override fun setData(previewData: FilePreviewData?) {
        Log.e(TAG, "setData videoWidth = ${previewData?.videoWidth} , h = ${previewData?.videoHeight}")
        val isVideo = previewData?.fileCategory == FileCategory.VIDEO
        val isImage = previewData?.fileCategory == FileCategory.IMAGE
        this.previewData = previewData
        count = 0
        showState = previewData?.showState
        Log.e("MiteeScale", "start showState = ${JSON.toJSONString(showState)}")
        // A video with no saved state starts at 0 seconds in the playing state.
        if (showState == null && isVideo) {
            showState = ShowState()
            showState?.video_position = 0
            showState?.local_video_position = 0
            showState?.video_play_state = 1
        }
        // Seconds are converted to milliseconds for local use, so 42 becomes 42000.
        showState?.let {
            it.local_video_position = it.video_position * 1000
        }
        // Stops the running time updater so ticks from the previous file do not land on the new
        // one.
        releaseExecutors()
        ScaleConfig.reset()
        mediaControlView?.removeCallbacks(hideControlRunnable)
        mediaControlView?.fileCategory = previewData?.fileCategory
        Log.e(TAG, "file cate = ${previewData?.fileCategory}")
        mediaControlView?.resetState(isVideo, isSelfFile, scene)
        // Swiping is turned off for videos and images, so only multi-page documents can be paged
        // by hand.
        previewImageLayout.isUserInputEnabled = !(isVideo || isImage)// 视频, 图片不可以滑动
        videoHelper?.setScene(scene)
        videoHelper?.setIsSelfFile(isSelfFile)
        videoHelper?.setShowState(showState)
        previewAdapter.setIsSelfFile(isSelfFile)
        previewAdapter.setScene(scene)
        // Container size is the fixed meeting size in NORMAL_MEETING and the preview size
        // otherwise; the video branch may shrink the surface inside it, while the other branch
        // replaces it.
        var width = if (scene == CloudScene.NORMAL_MEETING) PreviewImgConfig.WIDTH else PreviewImgConfig.PREVIEW_WIDTH
        var height = if (scene == CloudScene.NORMAL_MEETING) PreviewImgConfig.HEIGHT else PreviewImgConfig.PREVIEW_HEIGHT
        var videoWidth = DimensUtils.getDeviceWidth(context)
        var videoHeight = DimensUtils.getDeviceWidth(context)
        if (isVideo) {// 可操作
            mediaControlView?.setPlaying(showState?.video_play_state == 1)
            mediaControlView?.setPlayText(0)
            previewData?.videoDuration?.let {
                mediaControlView?.setVideoDurText(it)
            }
            showState?.let {
                mediaControlView?.setPlayText(it.local_video_position, true)
            }
            // Fits the video's ratio inside the container: portrait videos use a 16:9 area of the
            // container width, landscape ones the whole container. If the area is wider than the
            // video, the surface keeps the area height and narrows; if narrower, it keeps its
            // width and gets shorter. With a 1600x900 container, a 720x1280 video gets height 900
            // and width 900*0.5625 = 506, and a 1920x800 video (2.4) gets height 1600/2.4 = 666.
            previewData?.apply {
                if (this.videoWidth > 0 && this.videoHeight > 0) {
                    val isLandscape = this.videoWidth > this.videoHeight
                    // 手机场景可调整, 会议场景不用变化
                    var usedFactor = 16.0f / 9.0f
                    val usedContentHeight = if (!isLandscape) (width / (16.0f / 9.0f)).toInt() else {
                        usedFactor = width * 1.0f / height
                        height
                    }
                    val videoFactor = this.videoWidth * 1.0f / this.videoHeight
                    if (usedFactor > videoFactor) {
                        // 视频有效内容的宽度
                        videoWidth = (usedContentHeight * videoFactor).toInt()
                        videoHeight = usedContentHeight
                    }
                    if (usedFactor < videoFactor) {
                        // 视频有效内容的高度
                        videoHeight = (width / videoFactor).toInt()
                    }
                    // Portrait videos in NETDISK skip the fitting and fill the whole preview size.
                    if (scene == CloudScene.NETDISK && !isLandscape) {//保持原尺寸比例，会控件会有重叠
                        width = if (scene == CloudScene.NORMAL_MEETING) PreviewImgConfig.WIDTH else PreviewImgConfig.PREVIEW_WIDTH
                        height = if (scene == CloudScene.NORMAL_MEETING) PreviewImgConfig.HEIGHT else PreviewImgConfig.PREVIEW_HEIGHT
                        videoWidth = width
                        videoHeight = height
                    }
                }
            }
        } else {
            // 不可操作
            mediaControlView?.setPlaying(false)
            // Non-video files stop any playing video; outside meetings the pager fills the width
            // and the device height.
            videoHelper?.stopPlay()
            if (scene == CloudScene.NORMAL_MEETING) {
                width = PreviewImgConfig.WIDTH
                height = PreviewImgConfig.HEIGHT
            } else {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = DimensUtils.getDeviceHeight(context);
            }
        }
        Log.e("MiteeScale","scene =$scene resize w = $width,h = $height,sw= $videoWidth,sh = $videoHeight,showState = ${JSON.toJSONString(showState)}")
        // 重新设置容器尺寸
        val layoutParams = ConstraintLayout.LayoutParams(width, height)
        layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
        // Only non-video pagers are tied to the bottom; video pagers hang from the top, with a 213
        // dp margin outside meetings.
        if (!isVideo) {
            layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        }
        layoutParams.topMargin = if (isVideo && scene != CloudScene.NORMAL_MEETING) UI.getDp(213) else 0
        previewImageLayout.visibility = View.VISIBLE
        previewImageLayout.layoutParams = layoutParams
        surfaceView?.apply {
            // The surface is centred on the pager and never taller than the container height.
            val layoutParams = ConstraintLayout.LayoutParams(videoWidth, videoHeight.coerceAtMost(height))
            layoutParams.topToTop = R.id.doc_preview
            layoutParams.leftToLeft = R.id.doc_preview
            layoutParams.rightToRight = R.id.doc_preview
            layoutParams.bottomToBottom = R.id.doc_preview
            surfaceView?.layoutParams = layoutParams
        }
        // In NETDISK the control bar spans the container width, 114 dp above the pager bottom.
        if (scene == CloudScene.NETDISK) {
            mediaControlView?.clearBg()
            mediaControlView?.let {
                val params = ConstraintLayout.LayoutParams(width,  ViewGroup.LayoutParams.WRAP_CONTENT)
                params.bottomToBottom = R.id.doc_preview
                params.bottomMargin = UI.getDp(114)
                it.layoutParams = params
            }
            mediaControlView?.showVideoStyle()
        } else if (scene == CloudScene.NORMAL_MEETING) {
            pauseImgView?.visibility = View.GONE
            mediaControlView?.apply {
                // In meetings the control bar layout is posted to run later on the view's queue,
                // using the width computed above.
                this.post(object : Runnable {
                    override fun run() {
                        val params = ConstraintLayout.LayoutParams(width,  ViewGroup.LayoutParams.WRAP_CONTENT)
                        params.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                        params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                        params.bottomToBottom = R.id.doc_preview
                        this@apply.layoutParams = params
                    }
                })

            }
        } else if (scene == CloudScene.SPEECH_MODE) {//语音直播
            // Speech mode shows no control bar.
            mediaControlView?.visibility = View.GONE
        }
        // Cleared even when the new data has no URLs, which leaves an empty preview.
        dataList.clear()
        if (checkData(previewData)) {
            // Each URL becomes both the zoomable preview and the thumbnail of one page.
            for ((index, url) in previewData!!.previewUrlList!!.withIndex()) {
                val pageData = PreviewItemData();
                pageData.previewUrl = url// 可放大预览
                pageData.index = index
                pageData.fileCategory = previewData.fileCategory
                pageData.thumbnailUrl = url// 底部缩略图，视频文件应该没有
                showState?.let {
                    // Saved scale and offsets are stored for the page matching doc_page_num, which
                    // is 1-based so page 3 is index 2, or for every URL of an image file; the
                    // saved page number is at least 1.
                    if (index == it.doc_page_num - 1 || previewData.fileCategory == FileCategory.IMAGE) {
                        //图片不重置状态
                        ScaleConfig.saveLastState(
                            "setData",
                            MiteeRoomListAdapter.CacheUrl(url).myUrl,
                            it.scale,
                            it.offset_x,
                            it.offset_y,
                            max(it.doc_page_num, 1)
                        )
                    }
                }
                Log.d(TAG, "index=$index, url=${pageData.thumbnailUrl},cate = ${pageData.fileCategory}")
                val debug = SmartConstans.getBuildInfo().debug
                dataList.add(pageData)
            }
            mediaControlView?.setVideoDurText(previewData.videoDuration)
        }

    }

    /**
     * Only acts in NORMAL_MEETING: it refits the surface to the video's ratio inside the meeting
     * size by the same rule as setData; with no known video size the surface keeps its layout.
     */
    private fun setSurfaceParams() {
        if (scene == CloudScene.NORMAL_MEETING) {
            var width = PreviewImgConfig.WIDTH
            var height = PreviewImgConfig.HEIGHT
            previewData?.let {
                if (it.videoWidth > 0 && it.videoHeight > 0) {
                    val isLandscape = it.videoWidth > it.videoHeight
                    // 手机场景可调整, 会议场景不用变化
                    val videoWidth = it.videoWidth * 1.0f
                    val videoHeight = it.videoHeight * 1.0f
                    var usedFactor = 16.0f / 9.0f
                    val usedContentHeight = if (!isLandscape) (width / (16.0f / 9.0f)).toInt() else {
                        usedFactor = width * 1.0f / height
                        height
                    }
                    val videoFactor = videoWidth * 1.0f / videoHeight
                    if (usedFactor > videoFactor) {
                        // 视频有效内容的宽度
                        width = (usedContentHeight * videoFactor).toInt()
                        height = usedContentHeight
                    }
                    if (usedFactor < videoFactor) {
                        // 视频有效内容的高度
                        height = (width / videoFactor).toInt()
                    }
                    surfaceView?.apply {
                        val layoutParams = ConstraintLayout.LayoutParams(width, height)
                        layoutParams.topToTop = R.id.doc_preview
                        layoutParams.leftToLeft = R.id.doc_preview
                        layoutParams.rightToRight = R.id.doc_preview
                        layoutParams.bottomToBottom = R.id.doc_preview
                        surfaceView?.layoutParams = layoutParams
                    }
                }
            }
        }
    }


    /**
     * Re-lays out after a data or orientation change: 2 counts as landscape and any value from 0
     * up marks a rotation. With data present it shows the page tip and schedules the delayed play
     * check; the list goes to the adapter unless this is a rotation of a video, so the playing
     * item is not rebuilt.
     */
    override fun refreshUI(orientation: Int) {
        Log.e(TAG, "refreshUI, image preview,reset w = ${PreviewImgConfig.WIDTH} ,h = ${PreviewImgConfig.HEIGHT}")
        var isLandscape = orientation == 2
        var width = if (scene == CloudScene.NORMAL_MEETING) PreviewImgConfig.WIDTH else PreviewImgConfig.PREVIEW_WIDTH
        var height = if (scene == CloudScene.NORMAL_MEETING) PreviewImgConfig.HEIGHT else PreviewImgConfig.PREVIEW_HEIGHT
        var layoutParams = ConstraintLayout.LayoutParams(width, height)
        rotateScreen = orientation >= 0
        var isVideo = false
        if (dataList.size > 0) {
            isVideo = dataList[0].fileCategory == FileCategory.VIDEO;
            showPageTips()
            MiteeUIThread.removeTask(delaySelectRunnable)
            // Each earlier pending run is removed first, so repeated calls leave one scheduled
            // check.
            MiteeUIThread.execute(200, delaySelectRunnable)
            layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
            layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
            if (!isVideo) {
                layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            }
            previewImageLayout.visibility = View.VISIBLE
        }
        if (!rotateScreen || !isVideo) {
            previewAdapter.setData(dataList);
        }
        setSurfaceParams()

        // mediaControl visible reset
        val paddingVertical = UI.getDp(50 + 50)
        mediaControlView?.setFullScreeBtnVisible(isLandscape)
        previewImageLayout.layoutParams = layoutParams
        mediaControlView?.apply {
            val param = ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                if (!isLandscape) UI.getDp(50) else paddingVertical
            )
            param.leftToLeft = R.id.doc_preview
            param.rightToRight = R.id.doc_preview
            param.bottomToBottom = R.id.doc_preview
            if (scene == CloudScene.NETDISK) {
                param.bottomMargin = UI.getDp(114)
            }
            mediaControlView?.layoutParams = param
            // After a rotation the control bar is reset and its time text restored from the stored
            // millisecond position.
            if (rotateScreen) {
                mediaControlView?.resetState(isVideo, isSelfFile, scene)

                // reset time after rotate screen
                showState?.let {
                    mediaControlView?.setPlayText(it.local_video_position, true)
                }
            }
        }
    }

    /**
     * Wraps the caller's listener so each item tap also shows the control bar and hides it 3 s
     * later; pending hides are removed first, so the 3 s restarts on every tap.
     */
    override fun setItemClickListener(listener: DocItemClickListener?) {
        previewAdapter.setItemClickListener(object : DocItemClickListener {
            override fun onClick(view: View?, data: PreviewItemData) {
                listener?.onClick(view, data);
                mediaControlView?.post(object : Runnable {
                    override fun run() {
                        mediaControlView?.removeCallbacks(hideControlRunnable)
                        mediaControlView?.post(showControlRunnable)
                        mediaControlView?.postDelayed(hideControlRunnable, 3000)
                    }
                })
            }
        })
    }

    /**
     * Self-rescheduling one-second ticker started from onPlayPrepare that stops rescheduling once
     * the current page is not a video. Each tick shows the helper's millisecond position; every
     * fifth tick it posts a report event with the play state and the position in whole seconds, so
     * 12600 ms reports 13.
     */
    private var updateTimeRunnable = object : Runnable {
        override fun run() {
            if (!isVideoPage()) {
                return
            }
            count++
            videoHelper?.apply {
                // With no position from the helper, the tick only reschedules itself.
                getCurrPosition()?.let {
                    val currTime = it.toInt()
                    if (count == 5) {
                        count = 0
                        val event = VideoEvent().apply {
                            playState = if (mediaControlView?.isPlaying() == true) 1 else 0
                        }
                        event.key = "report"
                        event.position = (currTime * 1.0 / 1000).roundToInt()
                        EventBus.getDefault().post(event)
                    }

                    Log.e(TAG, "update runnable time -> $currTime")
                    mediaControlView?.setPlayText(currTime)
                }
            }
            MiteeUIThread.execute(1000, this)
        }
    }


    private fun releaseExecutors() {
        MiteeUIThread.removeTask(updateTimeRunnable)
    }

    /**
     * True only when there is at least one preview URL; null data or a null list count as zero.
     */
    private fun checkData(data: FilePreviewData?): Boolean {
        val size = data?.previewUrlList?.size ?: 0
        return size > 0;
    }

    /**
     * Runs 200 ms after a page settles: on a video page it starts the current page's URL unless a
     * rotation is in progress, and on any other page it stops playback.
     */
    private val delaySelectRunnable = object : Runnable {
        override fun run() {
            Log.d(TAG, "delaySelectRunnable, isVideoPage=${isVideoPage()}")
            if (isVideoPage()) {
                if (!rotateScreen) videoHelper?.startPlay(dataList[currPage].previewUrl)
            } else {
                videoHelper?.stopPlay()
            }
        }
    }

    /**
     * Posted 3 s after each page tip is shown.
     */
    private val hidePageTipsRunnable = object : Runnable {
        override fun run() {
            Log.d(TAG, "hidePageTipsRunnable run.")
            pageTipsView?.visibility = View.GONE
        }
    }

    /**
     * Posted 3 s after a tap, a page tip or a meeting video's prepare, each time replacing the
     * earlier one.
     */
    private val hideControlRunnable = object : Runnable {
        override fun run() {
            Log.d(TAG, "hideControlRunnable run.")
            mediaControlView?.hideControlAnim()
        }
    }
    private val showControlRunnable = object : Runnable {
        override fun run() {
            Log.d(TAG, "showControlRunnable run.")
            mediaControlView?.showControlAnim()
        }
    }

    override fun isSupportPageChange(): Boolean {
        return true;
    }

    /**
     * Takes the mute state from the global audio flags in FeatureConfig whenever a video is
     * prepared, replacing the mute button's earlier choice, and applies it to the helper and the
     * icon together.
     */
    private fun compatVoice() {
        isMute = !FeatureConfig.getInstance().isMuteLocalAudio  || FeatureConfig.getInstance().isMuteRemoteAudio
        Log.e(TAG, "mute mic = ${FeatureConfig.getInstance().isMuteLocalAudio},mute speaker = ${FeatureConfig.getInstance().isMuteRemoteAudio}")
        videoHelper?.mute(isMute)
        mediaControlView?.setMuteIcon(isMute)
    }

    private fun initVideoCallback() {
        videoCallback = object : IVideoCallback {
            // Applies stored state once the video is ready: seeks to the saved second position,
            // hides the loading indicator a second later, restarts the time ticker, and in
            // meetings schedules the control bar to hide after 3 s.
            override fun onPlayPrepare() {
                compatVoice()
                // 视频准备好了，重置时间位置， 以及状态
                showState?.let {
                    it.local_video_position = it.video_position * 1000
                    videoHelper?.seek(it.local_video_position,false)
                }
                // 隐藏小圆圈
                MiteeUIThread.execute(1000, object : Runnable {
                    override fun run() {
                        if (previewAdapter.getViewHolderAtPosition(currPage) is DocPreviewAdapter.VideoPreviewVH) {
                            (previewAdapter.getViewHolderAtPosition(currPage) as DocPreviewAdapter.VideoPreviewVH).hideLoading()
                        }
                    }
                })
                MiteeUIThread.removeTask(updateTimeRunnable)
                MiteeUIThread.execute(1000, updateTimeRunnable)

                if (scene == CloudScene.NORMAL_MEETING) {
                    previewImageLayout.post(object : Runnable {
                        override fun run() {
                            mediaControlView?.removeCallbacks(hideControlRunnable)
                            mediaControlView?.postDelayed(hideControlRunnable, 3000)
                        }
                    })

                }
            }

            override fun onPlayComplete() {
            }

            // Reads the real position back into showState after a seek, then applies a stored
            // paused state; a null helper or position throws inside the try, is printed, and the
            // play-state step still runs.
            override fun onSeekComplete() {
                Log.e(TAG, "onSeekComplete =  ${JSON.toJSONString(showState)}")
                // 视频滑动结束后，恢复视频状态
                showState?.let {
                    try {
                        it.local_video_position = videoHelper!!.getCurrPosition()!!
                        it.video_position = it.local_video_position / 1000
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    videoHelper?.isPaused = it.video_play_state == 0
                    if (it.video_play_state == 0) {
                        videoHelper?.pausePlay(false)
                        pauseImgView?.visibility = View.VISIBLE
                        mediaControlView?.setPlaying(false)
                        // 隐藏小圆圈
                        if (previewAdapter.getViewHolderAtPosition(currPage) is DocPreviewAdapter.VideoPreviewVH) {
                            (previewAdapter.getViewHolderAtPosition(currPage) as DocPreviewAdapter.VideoPreviewVH).hideLoading()
                        }
                    }
                }
            }

            // The first rendered frame hides the loading indicator of the current page's video
            // holder.
            override fun onPlayRender() {
                // 隐藏小圆圈
                if (previewAdapter.getViewHolderAtPosition(currPage) is DocPreviewAdapter.VideoPreviewVH) {
                    (previewAdapter.getViewHolderAtPosition(currPage) as DocPreviewAdapter.VideoPreviewVH).hideLoading()
                }
            }

            // Errors only hide the loading indicator; what and extra are not used.
            override fun onError(what: Int, extra: Int) {
                // 隐藏小圆圈
                if (previewAdapter.getViewHolderAtPosition(currPage) is DocPreviewAdapter.VideoPreviewVH) {
                    (previewAdapter.getViewHolderAtPosition(currPage) as DocPreviewAdapter.VideoPreviewVH).hideLoading()
                }
            }

            override fun onBufferingUpdate(percent: Int) {}
        }

    }

    /**
     * The bounds check makes an empty list or an out-of-range page count as not a video.
     */
    private fun isVideoPage(): Boolean {
        return currPage >= 0 && currPage < dataList.size && dataList[currPage].fileCategory == FileCategory.VIDEO
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    /**
     * Only the settle to idle reports the page and reschedules the play check; onPageSelected runs
     * the same steps, and removing before each schedule keeps just one pending.
     */
    override fun onPageScrollStateChanged(state: Int) {
        Log.d(TAG, "onPageScrollStateChanged, state=$state")
        if (state == ViewPager2.SCROLL_STATE_IDLE) {
            callback?.onPageSelect(currPage, state)
            showPageTips()
            MiteeUIThread.removeTask(delaySelectRunnable)
            MiteeUIThread.execute(200, delaySelectRunnable)
        }
    }

    /**
     * Video pages show no tip; otherwise index 2 of 10 shows 3/10, hides after 3 s and restarts
     * the control bar's 3 s hide.
     */
    private fun showPageTips() {
        if (!isVideoPage()) {
            pageTipsView?.text = (currPage + 1).toString() + "/" + dataList.size
            pageTipsView?.visibility = View.VISIBLE
            MiteeUIThread.removeTask(hidePageTipsRunnable)
            MiteeUIThread.execute(3000, hidePageTipsRunnable)
            mediaControlView?.post(object : Runnable {
                override fun run() {
                    mediaControlView?.removeCallbacks(hideControlRunnable)
                    mediaControlView?.postDelayed(hideControlRunnable, 3000)
                }
            })
        }
    }

    /**
     * The only place currPage changes; the play check follows 200 ms later.
     */
    override fun onPageSelected(position: Int) {
        Log.d(TAG, "onPageSelected, position=${position}")
        currPage = position
        showPageTips()
        MiteeUIThread.removeTask(delaySelectRunnable)
        MiteeUIThread.execute(200, delaySelectRunnable)
    }

    //-----------------------------------------public--------------------------------------
    fun setScene(scene: CloudScene) {
        // Read by setData, refreshUI and the video callbacks; set it before setData so sizes and
        // the helper's scene match.
        this.scene = scene
    }

    /**
     * progress is in seconds. Before the helper is prepared the value is only stored, and
     * onPlayPrepare seeks to it; afterwards it seeks at once in milliseconds, so 30 becomes 30000.
     */
    fun seekTo(progress: Int) {
        if (videoHelper?.isPrepared() == false) {
            showState?.let {
                it.video_position = progress
                it.local_video_position = progress * 1000
            }
        } else {
            videoHelper?.seek(progress * 1000,false)
        }
    }

    /**
     * State 0 pauses and any other value plays. Before preparation only showState keeps it and
     * onSeekComplete applies a pause; afterwards the helper is driven at once and the pause image
     * and control bar are updated through MiteeUIThread.
     */
    fun updatePlayState(state: Int) {
        videoHelper?.isPaused = state == 0
        Log.e(TAG, "vh =$videoHelper ,state = ${videoHelper?.isPaused}")
        if (videoHelper?.isPrepared() == false) {
            showState?.let {
                it.video_play_state = state
            }
        } else {
            if (state == 0) {
                videoHelper?.pausePlay(false)
            } else {
                videoHelper?.resumePlay()
            }
            MiteeUIThread.execute(object : Runnable {
                override fun run() {
                    pauseImgView?.visibility = if (state == 0) View.VISIBLE else View.GONE
                    mediaControlView?.setPlaying(state == 1)
                }
            })
        }
    }

    /**
     * Moves the page at start back to the scale saved in ScaleConfig for its URL after turning off
     * scaling on its image view; a page with no bound holder or another item type is left alone,
     * and exceptions such as an index beyond dataList are logged.
     */
    fun resetScaleState(start: Int) {
        try {
            Log.e("MiteeScale", "reset position = $start")
            val vh = previewAdapter.getViewHolderAtPosition(start)
            if (vh?.item is ScaleDocPreviewItemView) {
                val scaleView = vh.item as ScaleDocPreviewItemView
                scaleView.scaleImgView.isUseScale = false
                val lastEv = ScaleConfig.getScaleEvent(dataList[start].previewUrl)
                Log.e("MiteeScale", "resetScaleState find ev = ${JSON.toJSONString(lastEv)}")
                (vh?.item as ScaleDocPreviewItemView).moveToPosition("resetScaleStates", lastEv)
            }
        } catch (e: Exception) {
            Log.e("MiteeScale", "resetScaleState e = ${e}")
            e.printStackTrace()
        }
    }
}
