/*
 * Declares the playback contract a video helper implements over a SurfaceView, and holds the state
 * it shares with the implementation: the callback, the surface holder and the paused flag. Its
 * constructor calls initSurface and then initPlayer.
 */
package com.selsarix.miitee.doc.preview.v.impl.np.video

import android.view.SurfaceHolder
import android.view.SurfaceView
import com.selsarix.miitee.homepage.newcloud.CloudScene
import com.selsarix.mitee.http.data.room.body.ShowState

abstract class IVideoHelper(val surfaceView: SurfaceView) {
    var TAG = "MiteeVideo"

    var callback: IVideoCallback? = null
    var surfaceHolder: SurfaceHolder = surfaceView.holder
    /**
     * Not set in this class; surfaceCreated reads it to choose between resuming and re-seeking.
     */
    var isPaused = false
    lateinit var surfaceHolderCallback : SurfaceHolder.Callback

    /**
     * Both abstract calls run before subclass fields are initialized, so an implementation's field
     * initializers can overwrite what these calls set.
     */
    init {
        initSurface()
        initPlayer()
    }
    abstract fun startPlay(url: String?)
    abstract fun pausePlay(report : Boolean)
    abstract fun resumePlay()
    abstract fun stopPlay()
    abstract fun release()
    abstract fun setIsSelfFile(selfFile: Boolean)
    abstract fun seek(msec: Int, report : Boolean)
    abstract fun getCurrPosition(): Int?
    abstract fun initSurface()
    abstract fun initPlayer()
    abstract fun isPrepared(): Boolean
    abstract fun mute(mute: Boolean)
    abstract fun setScene(scene: CloudScene)
    abstract fun setShowState(state: ShowState?)
}
