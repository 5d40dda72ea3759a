/*
 * Plays a video preview on a SurfaceView with a bottom progress bar and keeps playback in step
 * between meeting participants. onViewCreated builds the player and attaches the listener.
 * onPreviewChanged reads the saved media state, sizes the surface and opens the first preview URL.
 * When the player is prepared, onPlayPrepare seeks to the saved position and starts ProgressTask,
 * which polls the position each second, moves the bar and at times posts a "report" event.
 * onVideoPlayEvent applies seek and play/pause changes from other participants, and the lifecycle
 * callbacks stop and restart the polling.
 */
package com.selsarix.mitee.container.video

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import com.alibaba.fastjson.JSON
import com.selsarix.miitee.event.OnVideoPlayEvent
import com.selsarix.mitee.CloudScene
import com.selsarix.mitee.R
import com.selsarix.mitee.common.display.DisplayUtils
import com.selsarix.mitee.container.BaseContainer
import com.selsarix.mitee.container.video.player.PlayController
import com.selsarix.mitee.container.video.player.PlayControllerFactory
import com.selsarix.mitee.container.video.player.PlayerListener
import com.selsarix.mitee.cos.data.FilePreviewData
import com.selsarix.mitee.http.data.room.share.VideoMediaState
import com.selsarix.mitee.http.utils.ThreadUtils
import com.selsarix.mitee.http.utils.ThreadUtils2
import org.greenrobot.eventbus.EventBus

open class TVVideoContainer : BaseContainer(), View.OnClickListener {

    private var player: PlayController? = null
    private var videoMediaState: VideoMediaState? = null
    private var surfaceView: SurfaceView? = null
    private var progressBar: ProgressBar? = null

    private var paused = false

    /**
     * Counts polling ticks between reports. It is reset to 0 on each new preview and when a report
     * is posted.
     */
    @Volatile
    private var tickCount = 0

    /**
     * Disabling the callback before calling onBackPressed keeps the dispatcher from invoking this
     * same callback again, which would recurse. It is re-enabled afterwards for the next back
     * press.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            isEnabled = false
            requireActivity().onBackPressed()
            isEnabled = true
        }
    }

    override fun deprecatedHook() {

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.tv_video_container, container, false)
    }

    /**
     * Cancelling the task keeps the polling loop from rescheduling itself against a released
     * player.
     */
    override fun onDestroy() {
        super.onDestroy()
        player?.release()
        ThreadUtils.cancel(progressTask)
    }

    override fun onResume() {
        super.onResume()
        paused = false
        onIndexChanged(Color.BLACK)
        // Later resumes continue a player that was paused in onPause. The first resume leaves
        // starting to open and the autoplay setting.
        if (!isFirstResume && player?.isPrepared() == true) {
            player?.resume()
        }
        if (player?.isPrepared() == true) {
            // Cancelling before executing leaves only one self-rescheduling chain of the task
            // running.
            ThreadUtils.cancel(progressTask)
            ThreadUtils.execute(progressTask)
            Log.d(logTag, "videoContainer onResume execute task")
        }
    }

    override fun onPause() {
        super.onPause()
        // With paused set, ProgressTask.run returns without rescheduling, so the polling chain
        // ends until onResume starts it again.
        paused = true
        player?.setPlaying(false)
        ThreadUtils.cancel(progressTask)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        surfaceView = view.findViewById(R.id.surface_view)
        progressBar = view.findViewById(R.id.bottom_progressbar)

        initPlayer()
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, onBackPressedCallback)
    }
    open fun initPlayer() {
        // surfaceView must already be bound, so this may only run after onViewCreated has looked
        // up the view.
        player = PlayControllerFactory.create(surfaceView!!)
        player?.setListener(playerListener)
    }
    private inner class PlayerEventListener : PlayerListener {
        override fun onPlayStart() {
        }

        override fun onPlayPrepare() {

            // The position is in milliseconds, the same unit as the bar's max set in startPlay.
            player?.getPosition()?.toInt()?.let {
                Log.e(logTag,"onPlayPrepare = $it")
                progressBar?.progress = it
            }

            ThreadUtils.cancel(progressTask)
            ThreadUtils.execute(progressTask)
            videoMediaState?.let {
                // The saved position is in seconds and is converted to milliseconds, e.g. 12.5
                // becomes 12500. A saved state other than playing (1) pauses the player after the
                // seek.
                player?.seekTo((it.video_position * 1000).toInt(), false)
                if (it.video_play_state != 1) {
                    player?.setPlaying(false)
                }
            }
        }

        override fun onPlayEnd() {
        }

        override fun onError(errorCode: Int, extra: Int) {
            progressBar?.progress = 0
        }

        override fun onBufferingUpdate(percent: Int) {
        }


        override fun onSeekComplete() {
            player?.getPosition()?.toInt()?.let {
                Log.e(logTag,"onSeekComplete = $it")
                progressBar?.progress = it
            }
        }
    }

    private inner class ProgressTask : Runnable {
        private fun updateProgress(container: TVVideoContainer, playTime: Int) {
            Log.e(container.logTag,"playTime = $playTime")
            container.progressBar?.progress = playTime
        }

        override fun run() {
            if (paused) {
                return
            }
            // The tick is counted before the position is read, so the fifth tick that has a
            // position triggers the report.
            tickCount++
            val playTime = player?.getPosition()?.toInt()
            val ctr = this@TVVideoContainer
            playTime?.let { position ->
                // Report the position on every fifth tick
                if (ctr.tickCount == 5) {
                    ctr.tickCount = 0
                    ctr.reportEvent("report", position.toLong())
                }
                // The bar is updated through ThreadUtils2.runOnUiThread rather than directly from
                // the thread running the task.
                ThreadUtils2.runOnUiThread {
                    updateProgress(ctr, position)
                }
            }
            // The task reschedules itself after 1000 ms, so the bar moves about once a second
            // until cancelled or paused.
            ThreadUtils.executeDelayed(1000L, this)
        }
    }
    /**
     * Periodic "report" keys are not logged, so the log is not flooded each cycle. Events are
     * posted only in a normal meeting when this side owns playback. The position goes from ms to
     * whole seconds by integer division before the float conversion: 12500 becomes 12.0.
     */
    private fun reportEvent(key: String, currPosition: Long) {
        if(key != "report"){
            Log.e(logTag,"report ev = $key currPosition = $currPosition,isSelf = ${isSelf} ,scene =${scene}")
        }
        if (scene == CloudScene.NORMAL_MEETING && isSelf) {
            val pos = (currPosition / 1000).toFloat()
            EventBus.getDefault().post(OnVideoPlayEvent().apply {
                playState = if (player?.isPlaying() == true) 1 else 0
                this.key = key
                position = pos
                fileKey = previewData?.fileKey
                isSelf = true
            })
        }
    }

    private val progressTask = ProgressTask()

    private val playerListener = PlayerEventListener()

    override fun onClick(v: View?) {
    }

    /**
     * The surface fits the screen while keeping the video's ratio. For a 1000x1000 video on a
     * 1920x1080 screen, 1000*1080 < 1000*1920, so the width becomes 1000*1080/1000 = 1080 and the
     * surface is 1080x1080. Constraining all four edges to the parent centres it.
     */
    private fun adjustSurfaceSize() {
        previewData?.let {
            if (it.videoWidth > 0 && it.videoHeight > 0) {
                var width: Int
                var height: Int
                width = DisplayUtils.getScreenWidth(requireContext())
                height = DisplayUtils.getScreenHeight(requireContext())
                // Shrink the surface so that it keeps the video's aspect ratio
                if (it.videoWidth * height < it.videoHeight * width) {
                    width = it.videoWidth * height / it.videoHeight
                } else if (it.videoWidth * height > it.videoHeight * width) {
                    height = it.videoHeight * width / it.videoWidth
                }
                surfaceView?.let {
                    val params = ConstraintLayout.LayoutParams(width, height)
                    params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    params.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                    params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                    params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                    surfaceView?.layoutParams = params
                }

            }
        }
    }

    /**
     * Nothing opens if the URL list is null or empty. Only the first URL is played, starting at
     * position 0.
     */
    private fun startPlay() {
        Log.d(logTag, "startPlay : " + previewData)
        previewData?.previewUrlList?.let {
            if (it.isNotEmpty()) {
                var playing = true
                videoMediaState?.let {
                    if (it.video_play_state != 1) {
                        playing = false
                    }
                }
                previewData?.videoDuration?.let { duration ->
                    progressBar?.max = (duration * 1000).toInt()
                }
                // The media state is applied before open so the player has it when the source
                // loads.
                player?.applyMediaState(videoMediaState)
                player?.open(previewData!!.previewUrlList!![0], 0)
                // If the saved state is not playing (1), the player is paused right after opening.
                if (!playing) {
                    player?.setPlaying(false)
                }
            }
        }
    }

    open fun setMuted(muted: Boolean){
        player?.setMuted(muted)
    }

    @Suppress("unused")
    fun onVideoPlayEvent(ev: OnVideoPlayEvent) {
        // Events this side posted itself carry isSelf, so they are skipped rather than applied
        // back to the same player.
        if (ev.isSelf) {
            return
        }
        // Only "seek" (position in seconds, scaled to ms) and "change_state" are handled. Any
        // other key is ignored.
        when(ev.key){
            "seek"->{
                player?.seekTo((ev.position * 1000).toInt(), false)
            }
            "change_state"->{
                try {
                    if (ev.playState == 1) {
                        player?.resume()
                    }
                    else {
                        player?.setPlaying(false)
                    }
                }
                catch (e:Exception){
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onPreviewChanged(data: FilePreviewData?, isSelf: Boolean) {
        // Resetting the counter starts the report cycle afresh for the new file.
        tickCount = 0
        scene = CloudScene.NORMAL_MEETING
        // A mediaState of another type leaves videoMediaState null, so playback starts without a
        // saved position or state.
        videoMediaState = data?.mediaState as? VideoMediaState
        adjustSurfaceSize()


        Log.d(
            logTag,
            "filename = ${data?.fileName},showState : ${
                JSON.toJSON(
                    videoMediaState
                )
            }"
        )
        player?.setScene(scene)
        // isSelf is set before startPlay, so reports and autoplay for the new file use the new
        // ownership.
        this.isSelf = isSelf
        player?.setAutoPlay(isSelf)
        // Polling stops here and is restarted from onPlayPrepare once the new source is ready.
        ThreadUtils.cancel(progressTask)
        startPlay()
    }
}
