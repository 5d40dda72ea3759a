/*
 * Adds DLNA/DMR playback hooks on top of VideoContainer. Once the base class builds its play
 * controller, that controller becomes the stored DmrPlayer.Callback. Events from playView pass
 * through videoCallback to the inherited playerCallback, and resume and stop are also reported to
 * the stored callback. onDestroy releases whichever callback is stored at that point.
 */
package com.selsarix.mitee.container.video

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.selsarix.mitee.R
import com.selsarix.mitee.container.video.player.DmrPlayer
import com.selsarix.mitee.container.video.player.PlayControllerFactory
import com.selsarix.mitee.container.video.player.PlayerCallback
import com.selsarix.mitee.cos.data.FilePreviewData

class DlnaDmrVideoContainer : VideoContainer() {

    /**
     * Set by setListener, which createPlayController also calls. A later setListener call replaces
     * the controller, so onDestroy releases only the last value set.
     */
    private var callback: DmrPlayer.Callback? = null
    override fun onPreviewChanged(item: FilePreviewData?, isSelf: Boolean) {
        Log.d(logTag, "open dmr preview isSelf=$isSelf")
        super.onPreviewChanged(item, isSelf)
    }

    fun setListener(listener: DmrPlayer.Callback?) {
        callback = listener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with a null parent, so the XML root's layout params are not resolved against
        // container. The view is also stored in rootView.
        val view = inflater.inflate(R.layout.container_dlna_dmr_video, null)
        rootView = view
        return rootView
    }

    override fun onDestroy() {
        // Release happens after the base teardown. If no callback was ever set, nothing is
        // released.
        super.onDestroy()
        callback?.also {
            it.release()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tipsView: TextView = view.findViewById(R.id.dmr_tips)
        // Without this line, resume and stop would not reach the stored callback as onPlay and
        // onPause.
        playView.setVideoAllCallBack(videoCallback)
    }

    fun getCallback(): DmrPlayer.Callback? = this.callback

    override fun createPlayController() {
        // The controller built around the player becomes the callback that onDestroy releases.
        super.createPlayController()
        setListener(playController)
    }

    /**
     * Every event goes to the video's own callback first. Only resume and stop also reach the
     * callback, as onPlay and onPause.
     */
    private val videoCallback = object : PlayerCallback() {
        override fun onSeekComplete(duration: Long) {
            playerCallback.onSeekComplete(duration)
        }

        override fun onClickResume(tag: String?, vararg args: Any?) {
            playerCallback.onClickResume(tag, *args)
            callback?.onPlay()
        }

        override fun onAutoComplete(tag: String?, vararg args: Any?) {
            playerCallback.onAutoComplete(tag, *args)
        }

        override fun onClickStop(tag: String?, vararg args: Any?) {
            playerCallback.onClickStop(tag, *args)
            callback?.onPause()
        }

        override fun onQuitFullscreen(tag: String?, vararg args: Any?) {
            playerCallback.onQuitFullscreen(tag, *args)
        }

        override fun onPrepared(tag: String?, vararg args: Any?) {
            playerCallback.onPrepared(tag, *args)
        }
    }
}
