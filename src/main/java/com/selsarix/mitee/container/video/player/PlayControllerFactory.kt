/*
 * Puts two back ends behind PlayController. GsyController forwards to a GSY video view and the
 * shared GSYVideoManager. SurfaceController owns a MediaPlayer, draws to a SurfaceView's holder
 * and reports through PlayerListener. On the surface controller, open must come first: playback
 * calls do nothing, and getters return 0, until the asynchronous prepare completes. release ends
 * its MediaPlayer for good.
 */
package com.selsarix.mitee.container.video.player

import android.media.MediaPlayer
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import com.selsarix.mitee.CloudScene
import com.selsarix.mitee.http.data.room.share.VideoMediaState
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

/**
 * Makes the controller for a player view: the video player of the phone and the home screen, or a
 * plain surface with a MediaPlayer on the large screen.
 */
object PlayControllerFactory {
    private const val TAG = "MiteePlayer"

    /**
     * looping is fixed for the controller's life, and each open applies it to the new url.
     */
    @JvmStatic
    @JvmOverloads
    fun create(player: StandardGSYVideoPlayer, looping: Boolean = false): PlayController = GsyController(player, looping)

    @JvmStatic
    fun create(surfaceView: SurfaceView): PlayController = SurfaceController(surfaceView)

    /** Shared settings of both controllers. */
    private abstract class BaseController : PlayController {
        private var cloudScene = CloudScene.NORMAL_MEETING
        private var self = false
        // Starts true, so a surface controller plays as soon as it is prepared unless
        // setAutoPlay(false) came first. GsyController does not read it.
        protected var play = true
        private var controllerFlag = false
        private var mediaState: VideoMediaState? = null

        override fun setScene(scene: CloudScene) {
            cloudScene = scene
        }

        override fun setIsSelf(self: Boolean) {
            this.self = self
        }

        override fun setAutoPlay(autoPlay: Boolean) {
            play = autoPlay
        }

        override fun setFlag(flag: Boolean) {
            controllerFlag = flag
        }

        override fun applyMediaState(state: VideoMediaState?) {
            mediaState = state
        }
    }

    private class GsyController(private val player: StandardGSYVideoPlayer, private val looping: Boolean) : BaseController() {
        private var listener: PlayerListener? = null

        override fun open(url: String, position: Int) {
            Log.d(TAG, "open $url at $position")
            player.setUp(url, false, "")
            player.setLooping(looping)
            // A position of 0 or less starts from the beginning. A positive one is handed to the
            // player as its start seek, so open(url, 5000) begins at 5 s.
            if (position > 0) player.setSeekOnStart(position.toLong())
            player.startPlayLogic()
        }

        override fun setPlaying(playing: Boolean) {
            if (playing) player.onVideoResume() else player.onVideoPause()
        }

        /**
         * Only the PLAYING state counts; every other state gives false.
         */
        override fun isPlaying(): Boolean = player.currentState == StandardGSYVideoPlayer.CURRENT_STATE_PLAYING

        /**
         * Asks the shared manager, not this view.
         */
        override fun isPrepared(): Boolean = GSYVideoManager.instance().isPrepared

        override fun seekTo(position: Int, fromUser: Boolean) = player.seekTo(position.toLong())

        override fun getPosition(): Long = player.currentPositionWhenPlaying

        override fun getDuration(): Int = player.duration.toInt()

        override fun setMuted(muted: Boolean) = GSYVideoManager.instance().setNeedMute(muted)

        override fun setListener(listener: PlayerListener?) {
            this.listener = listener
        }

        override fun isLooping(): Boolean = looping

        /**
         * stop only pauses the view; release is the call that frees the manager's media player.
         */
        override fun stop() = player.onVideoPause()

        override fun release() = GSYVideoManager.instance().releaseMediaPlayer()
    }

    private class SurfaceController(surfaceView: SurfaceView) : BaseController(), SurfaceHolder.Callback {
        private val mediaPlayer = MediaPlayer()
        private var listener: PlayerListener? = null
        /**
         * Set only by the prepared listener, and cleared by open, stop and release. The playback
         * calls and getters check it because MediaPlayer rejects them before it is prepared.
         */
        private var prepared = false
        private var startPosition = 0

        init {
            surfaceView.holder.addCallback(this)
            // Seeks first, then starts if auto-play is on, then reports prepare and, only when
            // started, the start. So open(url, 3000) with auto-play calls onPlayPrepare, then
            // onPlayStart, playing from 3 s.
            mediaPlayer.setOnPreparedListener {
                prepared = true
                if (startPosition > 0) it.seekTo(startPosition)
                if (play) it.start()
                listener?.onPlayPrepare()
                if (play) listener?.onPlayStart()
            }
            mediaPlayer.setOnCompletionListener { listener?.onPlayEnd() }
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            mediaPlayer.setOnErrorListener { _, what, extra ->
                listener?.onError(what, extra)
                true
            }
            mediaPlayer.setOnBufferingUpdateListener { _, percent -> listener?.onBufferingUpdate(percent) }
            mediaPlayer.setOnSeekCompleteListener { listener?.onSeekComplete() }
        }

        /**
         * The surface may appear before or after open. The display is attached whenever the
         * surface is created and detached when it is destroyed.
         */
        override fun surfaceCreated(holder: SurfaceHolder) = mediaPlayer.setDisplay(holder)

        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

        override fun surfaceDestroyed(holder: SurfaceHolder) = mediaPlayer.setDisplay(null)

        override fun open(url: String, position: Int) {
            Log.d(TAG, "open $url at $position")
            prepared = false
            try {
                mediaPlayer.reset()
                mediaPlayer.setDataSource(url)
                startPosition = position
                // prepareAsync returns at once; the prepared listener finishes the work later.
                mediaPlayer.prepareAsync()
            } catch (e: Exception) {
                // A url that cannot be set, or a player that rejects reset, is reported as an
                // unknown error with extra 0, and prepared stays false.
                Log.e(TAG, "open failed: $e")
                listener?.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
            }
        }

        override fun setPlaying(playing: Boolean) {
            // Before prepare this is ignored; a player still preparing starts only through
            // auto-play.
            if (!prepared) return
            if (playing) mediaPlayer.start() else mediaPlayer.pause()
        }

        override fun isPlaying(): Boolean = prepared && mediaPlayer.isPlaying

        override fun isPrepared(): Boolean = prepared

        override fun seekTo(position: Int, fromUser: Boolean) {
            if (prepared) mediaPlayer.seekTo(position)
        }

        override fun getPosition(): Long = if (prepared) mediaPlayer.currentPosition.toLong() else 0L

        override fun getDuration(): Int = if (prepared) mediaPlayer.duration else 0

        override fun setMuted(muted: Boolean) {
            val volume = if (muted) 0f else 1f
            mediaPlayer.setVolume(volume, volume)
        }

        override fun setListener(listener: PlayerListener?) {
            this.listener = listener
        }

        override fun isLooping(): Boolean = mediaPlayer.isLooping

        override fun stop() {
            // A stopped MediaPlayer needs a new prepare, and here only open gives it one.
            if (prepared) mediaPlayer.stop()
            prepared = false
        }

        override fun release() {
            // Clearing prepared first makes the getters return defaults instead of touching the
            // released player.
            prepared = false
            mediaPlayer.release()
        }
    }
}
