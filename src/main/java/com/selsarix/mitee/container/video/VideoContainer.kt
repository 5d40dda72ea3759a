/*
 * Plays a previewed meeting file as video and keeps its playback in step with other participants
 * through EventBus. onPreviewChanged resets the per-file state, reads VideoMediaState for a start
 * offset and play state, lays out the player, and calls startPlay to play through the
 * PlayController. Local taps and player callbacks go through sendPlayEvent, which posts
 * OnVideoPlayEvent only for the file's owner. handleVideoPlayEvent applies events from other
 * senders. After prepare, reportTask runs once a second and reports the position every fifth tick,
 * and the lifecycle methods stop and restart it; playWanted carries the intended play state across
 * pause, resume and reloads.
 */
package com.selsarix.mitee.container.video

import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import com.alibaba.fastjson.JSON
import com.selsarix.miitee.event.OnVideoPlayEvent
import com.selsarix.miitee.util.UI
import com.selsarix.mitee.AppConfig
import com.selsarix.mitee.CloudScene
import com.selsarix.mitee.R
import com.selsarix.mitee.container.BaseContainer
import com.selsarix.mitee.container.video.player.MiiteeVideoPlayer
import com.selsarix.mitee.container.video.player.PlayController
import com.selsarix.mitee.container.video.player.PlayControllerFactory
import com.selsarix.mitee.container.video.player.PlayerCallback
import com.selsarix.mitee.cos.data.FilePreviewData
import com.selsarix.mitee.http.data.room.share.VideoMediaState
import com.selsarix.mitee.http.utils.ThreadUtils
import com.selsarix.mitee.http.utils.ThreadUtils2
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import org.greenrobot.eventbus.EventBus

/**
 * Open so subclasses can override createPlayController to supply a different controller.
 */
open class VideoContainer : BaseContainer(), View.OnClickListener {

    protected lateinit var rootView: View
    protected lateinit var playView: MiiteeVideoPlayer

    /**
     * Created in onViewCreated by createPlayController; every use is null-safe, so calls made
     * before then do nothing.
     */
    var playController: PlayController? = null

    /**
     * Intended play state: set on prepare and on local or remote play, cleared on pause. onResume
     * resumes only when it is set, and startPlay forces autoplay when it is set.
     */
    private var playWanted = false

    /**
     * True from onPause until onResume; reportTask returns without rescheduling while it is set,
     * which ends the loop.
     */
    private var paused = false

    /**
     * Attached to the player in onViewCreated; drives looping, the report loop and the play, pause
     * and seek broadcasts.
     */
    protected val playerCallback = object : PlayerCallback() {
        override fun onAutoComplete(url: String?, vararg objects: Any?) {
            super.onAutoComplete(url, *objects)
            playController?.let {
                // When the controller loops, playback restarts from position 1000 once prepared
                // instead of stopping at completion.
                if (it.isLooping()) {
                    playView.seekTo(1000)
                    playView.startAfterPrepared()
                }
            }
        }

        override fun onPrepared(url: String?, vararg objects: Any?) {
            super.onPrepared(url, *objects)
            // Lets onResume restart the report loop; onPreviewChanged clears it for the next file.
            isPrepared = true
            playView.applyConfig(AppConfig.playerConfig())

            Log.d("ABC", "prepared state = ${playView.currentState == 2}")
            // A completed prepare counts as wanting playback, so a later resume or reload
            // continues playing.
            playWanted = true
            playView.playingVideo = playView.currentState == 2

            // Starts the report loop one second after prepare.
            ThreadUtils.postDelayed(1000, reportTask)
        }

        override fun onStartPrepared(url: String?, vararg objects: Any?) {
            super.onStartPrepared(url, *objects)
        }

        override fun onSeekComplete(time: Long) {
            Log.e(logTag, "onSeekComplete currentPosition =>$time ... time2 = ${playView.gsyVideoManager.currentPosition}")
            // A seek that lands at zero is not broadcast.
            if (time > 0) {
                sendPlayEvent("seek", time)
            }
        }

        override fun onClickResume(url: String?, vararg objects: Any?) {
            super.onClickResume(url, *objects)
            Log.e(logTag, "onClickResume CurrState =>${playView.currentState}")
            sendPlayEvent("play", playView.gsyVideoManager.currentPosition.toLong())
        }

        override fun onClickStop(url: String?, vararg objects: Any?) {
            super.onClickStop(url, *objects)
            Log.e(logTag, "onClickStop CurrState =>${playView.currentState}")
            sendPlayEvent("pause", playView.gsyVideoManager.currentPosition.toLong())
        }

        override fun onQuitFullscreen(url: String?, vararg objects: Any?) {
            super.onQuitFullscreen(url, *objects)
            orientationUtils?.backToProtVideo()
        }
    }

    private var isPrepared = false

    private var thumbImageView: ImageView? = null

    private var orientationUtils: OrientationUtils? = null

    private var videoMediaState: VideoMediaState? = null

    /**
     * Written by the report loop and by onPreviewChanged, which resets it to 0.
     */
    @Volatile
    private var tickCount = 0

    // Reports the playback position every fifth tick while not paused.
    private val reportTask: Runnable = object : Runnable {
        override fun run() {
            if (paused) return

            // Counts every tick that runs. For example, with a position available, ticks 1 to 4
            // send nothing and tick 5 reports and resets to 0, which gives about one report every
            // five seconds.
            tickCount++
            playController?.let { pc ->
                pc.currentPosition()?.let {
                    it.toInt().let { position ->
                        if (tickCount == 5) {
                            tickCount = 0
                            sendPlayEvent("report", position.toLong())
                        }
                    }
                }
            }
            // Reschedules itself. The loop stops only through ThreadUtils.remove or the paused
            // check above.
            ThreadUtils.postDelayed(1000, this)
        }
    }

    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // Returns the screen to portrait before checking fullscreen.
            orientationUtils?.backToProtVideo()
            // If backFromWindowFull returns true, the press ends here; otherwise the activity handles it.
            if (GSYVideoManager.backFromWindowFull(requireActivity())) return
            // Disables itself so that activity.onBackPressed dispatches past this callback instead
            // of re-entering it, then enables itself again.
            isEnabled = false
            activity?.onBackPressed()
            isEnabled = true
        }
    }

    private fun createThumbImageView(): ImageView {
        //初始化封面图片
        val imageView = ImageView(requireContext())
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER)
        return imageView
    }

    private fun startPlay() {
        Log.d(logTag, "startPlay : $previewData")
        // Runs only with at least one URL; a null or empty list leaves the player untouched.
        previewData?.previewUrlList?.takeIf { return@takeIf it.isNotEmpty() }?.let { urls ->
            var seekTime = 0L
            var autoPlay = true
            videoMediaState?.let { vs ->
                seekTime = (vs.video_position * 1000).toLong()
                // Without media state, playback starts at 0 and autoplays; with it, only state 1
                // or a set playWanted autoplays.
                autoPlay = vs.video_play_state == 1
                if (playWanted) {
                    autoPlay = true
                }
            }
            // Set before play so the new playback starts at that offset.
            playView.setSeekOnStart(seekTime)
            // Only the first URL in the list is played.
            playController?.play(urls[0], 0)
            if (!autoPlay) playController?.setPlaying(false)
        }
    }

    fun setControllerFlag(flag: Boolean) {
        playController?.setFlag(flag)
    }

    override fun onClick(v: View?) {
        Log.e("ABC", "click container current state = ${playView.currentState}")
        val state: String
        // State 2 is treated as playing, so a tap pauses it; any other state plays.
        if (playView.currentState == 2) {
            playWanted = false
            playView.onVideoPause()
            state = "pause"
        } else {
            playWanted = true
            // From state 6 the player is prepared again instead of resumed.
            if (playView.currentState == 6) {
                playView.startPreparing()
            } else {
                playView.onVideoResume()
            }
            state = "play"
        }
        // Whether this goes out to other participants is decided in sendPlayEvent.
        sendPlayEvent(state, playView.gsyVideoManager.currentPosition.toLong())
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {  //横屏
            playView.setRootPadding(0, 0, 0, UI.dpToPx(12))
            playView.setBottomPadding(UI.dpToPx(56), 0, UI.dpToPx(56), 0)
        } else {
            playView.setRootPadding(0, 0, 0, UI.dpToPx(48))
            playView.setBottomPadding(UI.dpToPx(16), 0, UI.dpToPx(16), 0)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent; setupPlayerLayout later gives the player match-parent
        // constraints.
        rootView = inflater.inflate(R.layout.container_video, null)
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        playController?.release()
        ThreadUtils.remove(reportTask)
        orientationUtils?.releaseListener()
        playView.stopLoading()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Hiding tears down like onDestroy. Showing again replays the current previewData through
        // onPreviewChanged.
        if (hidden) {
            playController?.release()
            ThreadUtils.remove(reportTask)
            orientationUtils?.releaseListener()
            playView.stopLoading()
        } else {
            onPreviewChanged(previewData, isSelf)
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops the player and the report loop but keeps playWanted, so onResume can continue.
        paused = true
        Log.d("ABC", "onPause isplay = ${playView.playingVideo}")
        playController?.setPlaying(false)
        ThreadUtils.remove(reportTask)
        Log.d(logTag, "videocontainer onpause remove task")
    }


    override fun onResume() {
        super.onResume()
        onIndexChanged(Color.BLACK)
        paused = false
        // No resume call is made on the first resume; later resumes continue only when playWanted
        // is set.
        val needStartPlay = !isFirstResume
        Log.e("ABC", "isPlay = $playWanted,needStartPlay = $needStartPlay")
        if (needStartPlay && playWanted) {
            playController?.resume()
        }
        Log.d(logTag, "videoContainer onResume isPrepared = $isPrepared")
        if (isPrepared) {
            // Removing before posting keeps a single report loop running.
            ThreadUtils.remove(reportTask)
            ThreadUtils.post(reportTask)
            Log.d(logTag, "videoContainer onResume execute task")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        playView = rootView.findViewById(R.id.surface_view)
        playView.initMute(false)
        playView.clickListener = this
        // Automatic rotation is off; orientation changes only through the fullscreen button and
        // back handling.
        orientationUtils = OrientationUtils(activity, playView).apply {
            setEnable(false)
        }
        createPlayController()
        //增加封面
        thumbImageView = createThumbImageView()
        playView.setThumbImageView(thumbImageView)
        playView.setShowPauseCover(true)
        playView.setShowFullAnimation(false)

        playView.setVideoAllCallBack(playerCallback)

        //设置全屏按键功能
        playView.fullscreenButton.setOnClickListener(View.OnClickListener {
            orientationUtils?.resolveByClick()
            playView.startWindowFullscreen(context, true, false)
        })

        // Bound to viewLifecycleOwner, so the callback is dropped when the view is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backPressedCallback)
    }

    open fun createPlayController() {
        playController = PlayControllerFactory.create(playView)
    }

    override fun onPreviewChanged(previewData: FilePreviewData?, isSelf: Boolean) {
        // Each new preview restarts the report counter and waits for a fresh prepare.
        this.tickCount = 0
        this.isPrepared = false

        // The scene is forced here, so sendPlayEvent's scene check passes for any preview loaded
        // this way.
        this.scene = CloudScene.NORMAL_MEETING
        // Any other or missing mediaState gives null, and startPlay then starts at 0 with
        // autoplay.
        this.videoMediaState = previewData?.mediaState as? VideoMediaState
        Log.d(logTag, "filename = ${previewData?.fileName},showState : ${JSON.toJSON(this.videoMediaState)}")

        playController?.setScene(scene)
        this.isSelf = isSelf
        playController?.setIsSelf(isSelf)
        setupPlayerLayout(previewData)

        // Removes the old file's loop; onPrepared starts a new one.
        ThreadUtils.remove(reportTask)
        startPlay()

    }

    override fun deprecatedHook() {
    }


    private fun setupPlayerLayout(previewData: FilePreviewData?) {
        // Runs on the UI thread and constrains the player to all four parent edges at full size.
        ThreadUtils2.runOnUiThread {
            playView.setIsSelfFile(isSelf)
            val layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
            layoutParams.apply {
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID

            }
            playView.layoutParams = layoutParams
        }
    }

    fun handleVideoPlayEvent(ev: OnVideoPlayEvent) {
        // Events this client sent are ignored, so they are not applied a second time.
        if (ev.isSelf) return
        Log.e("ABC", "recv video event = ${JSON.toJSONString(ev)}")
        ev.takeIf { !it.key.isNullOrEmpty() }?.let {
            when (it.key) {
                "seek" -> {
                    playController?.apply {
                        // The position is scaled by 1000 and truncated, so 3.25 becomes 3250.
                        seekTo((ev.position * 1000).toInt(), false)
                    }
                }
                "change_state" -> {
                    try {
                        // Remote state 1 means play; playWanted follows it so lifecycle resumes
                        // match the remote state.
                        playWanted = ev.playState == 1
                        if (ev.playState == 1) {
                            if (playView.currentState == 6) {
                                playView.startPreparing()
                            } else {
                                playView.onVideoResume()
                            }
                        } else {
                            playView.onVideoPause()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    private fun sendPlayEvent(key: String, currentPosition: Long) {
        if (key != "report" && isSelf) {
            Log.e(logTag, "report ev = $key currPosition = $currentPosition,baseIsSelf = ${isSelf} ,scene =${scene}")
        }
         // Only the owner in NORMAL_MEETING broadcasts; for other users, taps change only local
         // playback.
         if (scene == CloudScene.NORMAL_MEETING) {
            if (isSelf) {
                // The Long is divided before conversion, so 12345 becomes 12.0, dropping the
                // remainder.
                val position = (currentPosition / 1000).toFloat()
                EventBus.getDefault().post(OnVideoPlayEvent().apply {
                    // The play state is read from the player when sending: 1 for state 2,
                    // otherwise 0.
                    playState = if (playView.currentState == 2) 1 else 0
                    this.key = key
                    this.position = position
                    fileKey = previewData?.fileKey
                    this.isSelf = true
                    groupID = meetingDetail?.groupId
                })
            }
        }

    }
}
