/*
 * Playback control bar inflated from layout_media_control, implementing the GSY VideoControlView
 * getters so a player can drive its seek bar, time labels and buttons. User actions (play toggle,
 * fullscreen toggle, voice button, seek release) update local state and are reported through
 * OnControlListener. The player pushes state back through setPlaying, seekToProgress, setPlayText
 * and setVideoDurText, which write the UI inside ThreadUtils2.execute tasks. Posted calls switch
 * between two layouts: showControlsLater restores the full bar, and showScaledLayoutLater leaves
 * only the orientation button plus optional tips. Progress is in milliseconds, while duration is
 * given in seconds.
 */
package com.selsarix.mitee.container.video

import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView

import com.selsarix.miitee.util.TimeFormatter
import com.selsarix.miitee.util.UI
import com.selsarix.mitee.CloudScene
import com.selsarix.mitee.R
import com.selsarix.mitee.component.AnimatorAdapter
import com.selsarix.mitee.cos.data.FileCategory
import com.selsarix.mitee.http.utils.ThreadUtils2
import com.shuyu.gsyvideoplayer.video.VideoControlView

class MediaControlView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), SeekBar.OnSeekBarChangeListener, View.OnClickListener,
    VideoControlView {

    /**
     * onOrientationChange receives LANDSPACE or PORTRAIT, and onSeekTo receives the seek bar
     * progress in milliseconds.
     */
    interface OnControlListener {
        fun onPlayToggle(isPlay: Boolean)
        fun onOrientationChange(orientation: Int)
        fun onSeekTo(duration: Int)
        fun onVoiceClick()
    }

    private val tag: String = "MiteeVideo"
    private var playButton: View? = null
    private var voiceStateButton: View? = null
    private var fullScreenButton: View? = null
    private var wrapperLayout: View? = null
    private var currentTimeTextView: TextView? = null
    private var videoDurTextView: TextView? = null
    private var bottomProgressBar: ProgressBar? = null
    private var seekBar: SeekBar? = null
    private var scaledTipsTextView: TextView? = null

    private var listener: OnControlListener? = null

    /**
     * Whole seconds from setVideoDurText. totalTime multiplies by 1000 to give the seek bar's
     * millisecond range.
     */
    private var totalSec = 0
    /**
     * Starts true, so progress updates are accepted before any setPlaying call. When false,
     * setPlayText drops updates and seekToProgress accepts only touch seeks.
     */
    private var isPlaying = true
    private var isFullScreen = false
    private var isLandscape = false

    private var fileCategory: FileCategory? = null

    private var isSelfFile = false
    private var cloudScene: CloudScene? = null
    private var locked = false
    /**
     * When true, showControls keeps the fullscreen button hidden whatever the scene is.
     */
    private var fullScreenBtnVisible = false
    /**
     * Orientation codes passed to onOrientationChange.
     */
    val LANDSPACE = 0
    val PORTRAIT = 1

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_media_control, this)
        initViews()
        object : AnimatorAdapter() {

            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                val isOpenAction = getFullScreenLayoutOf(this@MediaControlView)?.translationY!! == 0f
                getFullScreenLayoutOf(this@MediaControlView)?.visibility = View.GONE
                if (isLocked(this@MediaControlView)) {
                    if (isOpenAction) {
                        showControlsLater()
                    } else {
                        showLoading(false)
                    }
                } else {
                    showScaledLayoutLater()
                }

            }

            override fun onAnimationCancel(animation: Animator?) {
                super.onAnimationCancel(animation)
            }
        }
    }

    /**
     * 初始化按钮操作
     */
    private fun initViews() {
        wrapperLayout = findViewById(R.id.media_wrapper_layout)
        playButton = findViewById<View>(R.id.playBtn)
        voiceStateButton = findViewById<View?>(R.id.voiceStateBtn)
        fullScreenButton = findViewById<View>(R.id.fullscreenBtn)
        currentTimeTextView = findViewById<TextView>(R.id.playTimeTv)
        videoDurTextView = findViewById<TextView>(R.id.videoDurTv)
        seekBar = findViewById<SeekBar>(R.id.playSeekBar)
        bottomProgressBar = findViewById(R.id.progress_bar)
        scaledTipsTextView = findViewById(R.id.scale_tip_tv)
        seekBar?.setOnSeekBarChangeListener(this@MediaControlView)
        playButton?.setOnClickListener(this@MediaControlView)
        fullScreenButton?.setOnClickListener(this@MediaControlView)
        voiceStateButton?.setOnClickListener(this)
        seekBar?.progress = 0
        bottomProgressBar?.progress = 0
    }

    /**
     * A null value is treated like false and shows the unmuted icon.
     */
    fun setMuteIcon(isMute: Boolean?) {
        if (isMute == true) voiceStateButton?.setBackgroundResource(R.drawable.icon_media_voice_mute) else voiceStateButton?.setBackgroundResource(
            R.drawable.icon_media_voice
        )
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}
    override fun onStartTrackingTouch(seekBar: SeekBar) {}
    /**
     * Only the release of a drag is acted on. The bars and label jump to the final position even
     * while paused (byTouch true), and then the listener gets that position.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar) {
        seekToProgress(seekBar.progress, true)
        listener?.onSeekTo(seekBar.progress)
    }

    override fun onClick(v: View) {
        // The local state and icon flip before the listener is called, so it receives the new
        // state: isPlaying true, then a click, sends false.
        if (v === playButton) {
            Log.e("ACC", "click play current isplay = $isPlaying")
            isPlaying = !isPlaying
            setPlaying(isPlaying)
            listener?.onPlayToggle(isPlaying)
        } else if (v === fullScreenButton) {
            // A button at any alpha other than exactly 1 swallows the click without toggling
            // anything.
            if (fullScreenButton?.alpha != 1f) {
                Log.e("MiteeRoom", "btn invisible")
                return
            }
            // Both flags flip together, but setLandscape and setFullScreen set them separately, so
            // a click inverts whatever values they currently hold.
            isLandscape = !isLandscape
            isFullScreen = !isFullScreen
            listener?.onOrientationChange(if (isLandscape) LANDSPACE else PORTRAIT)
        } else if (v === voiceStateButton) {
            listener?.onVoiceClick()
        }
    }

    /**
     * Runs posted to this view. The tips always hide and the thin bottom progress bar shows. With
     * isPlayButtonLoading true, the background is also cleared and the whole wrapper hides.
     */
    fun showLoading(isPlayButtonLoading: Boolean) {
        post {
            scaledTipsTextView?.visibility = GONE
            if (isPlayButtonLoading) {
                background = null
                wrapperLayout?.visibility = GONE
            }
            bottomProgressBar?.visibility = VISIBLE
        }
    }

    /**
     * Playing shows icon_play and paused shows icon_video_play. The flag is written inside the
     * task together with the icon.
     */
    fun setPlaying(playing: Boolean) {
        ThreadUtils2.execute(
            {
                isPlaying = playing
                if (isPlaying) {
                    playButton?.setBackgroundResource(R.drawable.icon_play)
                } else {
                    playButton?.setBackgroundResource(R.drawable.icon_video_play)
                }
            })
    }

    /**
     * Moves both bars and the time label to the given millisecond position, unless paused and not
     * touch-driven.
     */
    fun seekToProgress(progress: Int, byTouch: Boolean) {
        if (isPlaying || byTouch) {
            ThreadUtils2.execute({
                seekBar!!.progress = progress
                bottomProgressBar!!.progress = progress
                // The label rounds to whole seconds: 61500 ms becomes 61.5, which rounds to 62
                // before formatting.
                if (currentTimeTextView != null) currentTimeTextView!!.text =
                    TimeFormatter.format(Math.round(progress.toDouble() / 1000).toLong())
            })
            Log.e("ACC", "progress = $progress ,text =  ${currentTimeTextView?.text}")
        }
    }

    fun setPlayText(progress: Int) {
        // The same update as seekToProgress without the touch exception, so it has no effect
        // whenever isPlaying is false.
        if (!isPlaying) return
        ThreadUtils2.execute(
            {
                seekBar!!.progress = progress
                bottomProgressBar!!.progress = progress
                if (currentTimeTextView != null) currentTimeTextView!!.text =
                    TimeFormatter.format(Math.round(progress.toDouble() / 1000).toLong())
            })
        Log.e(
            tag,
            "max = " + seekBar?.max + " ,duration = " + progress
                    + " ,progress = " + seekBar?.progress + ",text =  " + currentTimeTextView?.text
        )
    }

    /**
     * Duration arrives in seconds: 90 formats the label from 90 and sets both bars' max to 90000,
     * matching millisecond progress. toInt keeps only the low 32 bits of larger values.
     */
    fun setVideoDurText(duration: Long) {
        totalSec = duration.toInt()
        videoDurTextView?.text = TimeFormatter.format(duration)
        seekBar?.max = totalTime
        bottomProgressBar?.max = totalTime
    }

    fun setFullScreen(fullScreen: Boolean) {
        isFullScreen = fullScreen
    }

    fun setLandscape(landscape: Boolean) {
        isLandscape = landscape
    }

    fun setIsSelfFile(isSelfFile: Boolean) {
        this.isSelfFile = isSelfFile
    }

    override fun getSeekBar(): SeekBar? = seekBar

    override fun getPlayStartButton(): View? = playButton
    override fun getFullScreenButton(): View? = fullScreenButton
    override fun getCurrentTimeTextView(): TextView? = currentTimeTextView
    override fun getTotalTextView(): TextView? = videoDurTextView
    override fun getBottomProgressBar(): ProgressBar? = bottomProgressBar
    val fullScreenLayout: View?
        get() = wrapperLayout
    val totalTime: Int
        get() = totalSec * 1000
    /**
     * A fixed 50dp height reported to the player.
     */
    override fun getViewHeight(): Int = UI.dp(50)

    /**
     * Posting defers the layout switch until messages already queued for this view have run.
     */
    fun showScaledLayoutLater() {
        post(Runnable { showScaledLayout(this) })
    }

    fun showControlsLater() {
        post(Runnable { showControls(this) })
    }

    fun setCloudScene(scene: CloudScene?) {
        cloudScene = scene
    }

    fun setListener(listener: OnControlListener?) {
        this.listener = listener
    }

    /**
     * Passing true hides the button now. The value is also kept, so later showControls calls keep
     * the button hidden.
     */
    fun setFullScreeBtnVisible(land: Boolean) {
        fullScreenBtnVisible = land
        if (land) {
            fullScreenButton?.visibility = GONE
        } else {
            fullScreenButton?.visibility = VISIBLE
        }
    }

    fun getFileCategory(): FileCategory? = fileCategory

    fun setFileCategory(category: FileCategory?) {
        fileCategory = category
    }

    override fun getView(): View = this

    companion object {
        // 展开元信息处理底部按钮
        private fun showScaledLayout(view: MediaControlView) {
            view.wrapperLayout?.visibility = VISIBLE
            view.voiceStateButton?.visibility = GONE
            view.playButton?.visibility = GONE
            view.currentTimeTextView?.visibility = GONE
            view.videoDurTextView?.visibility = GONE
            view.seekBar?.visibility = GONE
            view.bottomProgressBar?.visibility = GONE
            view.fullScreenButton?.visibility = VISIBLE
            view.fullScreenButton?.setBackgroundResource(R.drawable.icon_switch_direction)
            if (view.isSelfFile) {
                if (view.fileCategory == FileCategory.IMAGE) {
                    view.scaledTipsTextView?.visibility = VISIBLE
                    view.scaledTipsTextView?.text = view.resources.getText(R.string.scale_img_tip)
                } else if (view.fileCategory == FileCategory.DOC) {
                    view.scaledTipsTextView?.visibility = VISIBLE
                    view.scaledTipsTextView?.text = view.resources.getText(R.string.scale_doc_tip)
                }
            }
        }

        // 恢复底部控制按钮
        private fun showControls(view: MediaControlView) {
            view.apply {
                if (isSelfFile) {
                    playButton?.visibility = VISIBLE
                } else {
                    playButton?.visibility = GONE
                }
                scaledTipsTextView?.visibility = GONE
                voiceStateButton?.visibility = VISIBLE
                currentTimeTextView?.visibility = VISIBLE
                videoDurTextView?.visibility = VISIBLE
                seekBar?.visibility = VISIBLE
                wrapperLayout?.visibility = VISIBLE
                fullScreenButton?.visibility = if (cloudScene == CloudScene.NORMAL_MEETING && !fullScreenBtnVisible) VISIBLE else GONE
                fullScreenButton?.setBackgroundResource(R.drawable.icon_fullscreen)
                bottomProgressBar?.visibility = GONE
            }
        }

        private fun getFullScreenLayoutOf(view: MediaControlView) = view.fullScreenLayout

        private fun isLocked(view: MediaControlView) = view.locked
    }
}
