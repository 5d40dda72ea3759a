/*
 * Drives an Android MediaPlayer that renders into the given SurfaceView and reports its life cycle
 * through the inherited IVideoCallback. Player commands are handed to
 * MiteeIOThread.executeInSingleThread, while visibility changes go through MiteeUIThread or the
 * view's own postDelayed. startPlay resets the player, sets a data source and prepares it
 * asynchronously; the prepared listener then starts playback and sets the prepared flag that
 * resumePlay and the surface callback check. Surface creation reattaches the display and then
 * resumes or re-seeks, surface destruction pauses, and release drops the player so the next
 * startPlay builds a new one. Pause, play and seek can be announced on EventBus in meeting scenes.
 */
package com.selsarix.miitee.doc.preview.v.impl.np.video

import android.media.MediaPlayer
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import com.selsarix.miitee.event.OnVideoPlayEvent
import com.selsarix.miitee.homepage.newcloud.CloudScene
import com.selsarix.mitee.http.data.room.body.ShowState
import com.selsarix.mitee.http.utils.MiteeIOThread
import com.selsarix.mitee.http.utils.MiteeUIThread
import org.greenrobot.eventbus.EventBus
import java.io.IOException

class AndroidMediaPlayerVideoHelper(surfaceView: SurfaceView) : IVideoHelper(surfaceView) {

    private var mediaPlayer: MediaPlayer? = null // 播放器
    private var isSelfFile = false
    /**
     * Starts true, so isPrepared reports true before any startPlay; startPlay clears it and only
     * the prepared listener sets it back.
     */
    private var prepared = true //准备是否完成
    private var currPosition : Int? = -1
    private var state: ShowState? = null
    private var scene = CloudScene.NETDISK

    init {
        // Field initializers run after IVideoHelper's constructor has already called initPlayer,
        // so mediaPlayer is null again here and this call creates the player the helper goes on to
        // use.
        initPlayer()
    }

    override fun setScene(scene: CloudScene) {
        this.scene = scene
    }

    override fun setShowState(state: ShowState?) {
        this.state = state
    }

    override fun startPlay(url: String?) {
        Log.d(TAG, "startPlay : $url")
        // Cleared first so resumePlay and surfaceCreated do not start the player before the
        // asynchronous prepare finishes.
        prepared = false
        // Rebuilds the player if release has cleared it; otherwise the existing one is kept.
        initPlayer()
        surfaceView?.visibility = View.VISIBLE
        // The reset task is queued before the data-source task below, returning the player to its
        // idle state so setDataSource is accepted.
        reset()
        // A null url stops here, leaving the surface shown and the player reset but with no
        // source.
        if(url == null) return
        MiteeIOThread.executeInSingleThread(Runnable {
            try {
                mediaPlayer?.setDataSource(url)
                // Completion arrives in the prepared listener set up by initPlayer, which starts
                // playback.
                mediaPlayer?.prepareAsync()
                if(mediaPlayer?.isLooping == false) {
                    mediaPlayer?.isLooping = true
                }
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        })
    }

    override fun pausePlay(report: Boolean) {
        Log.d(TAG, "pausePlay, current isPlaying=" + mediaPlayer?.isPlaying)
        MiteeIOThread.executeInSingleThread(Runnable {
            try {
                if (mediaPlayer?.isPlaying == true) {
                    mediaPlayer?.pause()
                    currPosition = getCurrPosition()
                    // Only a pause that actually stopped a playing video is reported.
                    if (report) {
                        sendEvent("pause")
                    }
                }
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }
        })
    }

    override fun resumePlay() {
        Log.d(TAG, "resumePlay, current isPlaying=" + mediaPlayer?.isPlaying + "," + "isPrepared = "+prepared )
        MiteeIOThread.executeInSingleThread(Runnable {
            try {
                // Skipped while a prepare is pending, so a resume issued during loading leaves the
                // start to the prepared listener.
                if (mediaPlayer?.isPlaying == false && prepared) {
                    mediaPlayer?.start()
                    sendEvent("play")
                }
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }
        })
    }

    private fun sendEvent(op: String) {
        // Events are posted only in the NORMAL_MEETING scene and only when isSelfFile is set.
        if (scene != CloudScene.NORMAL_MEETING) {
            return
        }
        if (isSelfFile) {
            Log.e("ACC","send event op = $op ,pos = ${getCurrPosition()}")
            EventBus.getDefault().post(OnVideoPlayEvent().apply {
                behavior = op
                getCurrPosition()?.let {
                    // Milliseconds are divided as integers before conversion, so 12345 ms gives
                    // 12.0 seconds.
                    position = (it / 1000).toFloat()
                }
            })
        }
    }

    override fun stopPlay() {
        Log.d(TAG, "video stopPlay, current isPlaying=" + mediaPlayer?.isPlaying)
        MiteeIOThread.executeInSingleThread(Runnable {
            try {
                // stop is called only on a playing player, but the surface is hidden either way.
                if (mediaPlayer?.isPlaying == true) {
                    mediaPlayer?.stop()
                }
                // Visibility is changed on the UI thread because this task runs on the IO worker.
                MiteeUIThread.execute(Runnable {
                    surfaceView?.visibility = View.GONE
                })
            } catch (e: IllegalStateException) {
                Log.d(TAG, "stopPlay e = $e")
                e.printStackTrace()
            }
        })
    }

    private fun reset() {
        Log.d(TAG, "reset video player")
        MiteeIOThread.executeInSingleThread(Runnable {
            try {
                mediaPlayer?.reset()
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }
        })
    }

    override fun release() {
        Log.d(TAG, "release video player")
        // Taken and cleared at once, so the next startPlay builds a fresh player through
        // initPlayer while the old one is released on the worker thread.
        val player = mediaPlayer
        mediaPlayer = null
        MiteeIOThread.executeInSingleThread(Runnable {
            try {
                if (player?.isPlaying == true) {
                    player.stop()
                }
                MiteeUIThread.execute(Runnable {
                    surfaceView?.visibility = View.GONE
                })
                player?.reset()
            } catch (e: IllegalStateException) {
                Log.d(TAG, "release e = $e")
                e.printStackTrace()
            } finally {
                // Released even if stop or reset throws, so the old player is never leaked.
                player?.release()
            }
        })
    }

    override fun setIsSelfFile(selfFile: Boolean) {
        isSelfFile = selfFile
    }

    override fun seek(msec: Int, report : Boolean) {
        Log.e("ACC","seek : $msec")
        MiteeIOThread.executeInSingleThread(Runnable {
            try {
                mediaPlayer?.seekTo(msec)
                if (report) {
                    // Reported as SEEK through sendEvent, subject to its scene and self-file
                    // checks.
                    sendEvent("SEEK")
                }

            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }
        })
    }

    override fun getCurrPosition(): Int? {
        // Null once release has cleared the player.
        return mediaPlayer?.currentPosition
    }

    override fun initSurface() {
        surfaceHolderCallback = object : SurfaceHolder.Callback{
            override fun surfaceCreated(surfaceHolder: SurfaceHolder) {
                Log.d(TAG, "surfaceCreated: video w : ${mediaPlayer?.videoWidth} ,video h:${mediaPlayer?.videoHeight}" + ", isPrepared = $prepared ,isPaused = $isPaused ")
                try {
                    // A recreated surface must be attached again before frames can show.
                    mediaPlayer?.setDisplay(surfaceHolder)
                    // Before preparation completes nothing is started here; the prepared listener
                    // handles that.
                    if (prepared) {
                        if (!isPaused) {
                            resumePlay()
                        } else {
                            // 暂停状态下回到当前进度
                            getCurrPosition()?.let { seek(it, false) }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun surfaceChanged(surfaceHolder: SurfaceHolder, format: Int, width: Int, height: Int) {
                Log.d(TAG, "surfaceChanged: $surfaceHolder")
            }

            override fun surfaceDestroyed(surfaceHolder: SurfaceHolder) {
                Log.d(TAG, "surfaceDestroyed: $surfaceHolder")
                // The surface is going away, so playback pauses and the pause is reported;
                // surfaceCreated later resumes or re-seeks.
                pausePlay(true)
            }

        }
        // Runs from IVideoHelper's constructor, relying on surfaceHolder being assigned above that
        // init block.
        surfaceHolder.addCallback(surfaceHolderCallback)
    }

    override fun initPlayer() {
        // Returns early so the repeated calls from the constructors and startPlay keep one player
        // until release clears it.
        if (mediaPlayer != null) return

        mediaPlayer = MediaPlayer()
        mediaPlayer?.setOnPreparedListener { mp: MediaPlayer ->
            Log.d(TAG, "video prepared, isPlaying=" + mp.isPlaying)
            prepared = true
            // Playback is started here only when the player is not already playing.
            if (!mp.isPlaying) {
                callback?.onPlayPrepare()
                mp.start()
                mp.setOnSeekCompleteListener { mp1 ->
                    Log.d(TAG, "video seek onComplete")
                    callback?.onSeekComplete()
                }
                // The surface is made visible half a second after playback starts.
                surfaceView.postDelayed({
                    surfaceView?.visibility = View.VISIBLE
                }, 500);
            }
        }
        mediaPlayer?.setOnCompletionListener { mp: MediaPlayer? ->
            Log.d(TAG, "video play onComplete")
            callback?.onPlayComplete()
        }
        mediaPlayer?.setOnBufferingUpdateListener { mp, percent ->
            Log.d(TAG, "onBufferingUpdate, percent=$percent")
            callback?.onBufferingUpdate(percent)
        }
        mediaPlayer?.setOnVideoSizeChangedListener { mp, width, height ->
            Log.d(TAG, "video size changed, w=$width, h=$height")
        }
        mediaPlayer?.setOnInfoListener({ mp: MediaPlayer?, what: Int, extra: Int ->
            Log.d(TAG, "video onInfo, what=$what, extra=$extra")
            // 播放渲染完成回调
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                callback?.onPlayRender()
            }
            // Returning true marks the info event as handled.
            return@setOnInfoListener true
        })
        mediaPlayer?.setOnErrorListener { mp: MediaPlayer?, what: Int, extra: Int ->
            Log.e(TAG, "video onError, what=$what, extra=$extra")
            callback?.onError(what, extra)
            // The reset is queued on the worker, leaving the player idle until the next startPlay
            // sets a source.
            reset()
            // Returning true tells MediaPlayer the error was handled, so the completion listener
            // is not called for it.
            return@setOnErrorListener true
        }
    }
    override fun isPrepared(): Boolean {
        return prepared
    }

    override fun mute(isMute: Boolean) {
        if(isMute) {
            // Sets left and right channel volumes, where 0f silences and 1f restores full volume.
            mediaPlayer?.setVolume(0f,0f)
        } else {
            mediaPlayer?.setVolume(1f,1f)
        }
    }
}
