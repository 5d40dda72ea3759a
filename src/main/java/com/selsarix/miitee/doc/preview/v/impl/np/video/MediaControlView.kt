/*
 * Provides the overlay controls for previewing a cloud file: play/pause, seek bar, mute,
 * full-screen or rotate button, elapsed and total time, and a scaling hint for images and
 * documents. A host calls resetState whenever the shown file changes, then feeds the duration
 * through setVideoDurText and positions through setPlayText, and receives user actions through
 * OnMediaControlItemClickListener. For videos the controls hide by sliding down by the view height
 * and leave a thin progress bar; for images they fade. When each animation ends, the show-style
 * methods pick the matching layout.
 */
package com.selsarix.miitee.doc.preview.v.impl.np.video

import android.animation.Animator
import android.content.Context
import android.content.pm.ActivityInfo
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import com.selsarix.miitee.R
import com.selsarix.miitee.data.cloud.FileCategory
import com.selsarix.miitee.homepage.newcloud.CloudScene
import com.selsarix.miitee.meeting.view.SimpleAnimUtil
import com.selsarix.miitee.util.TimeStringUtils
import com.selsarix.mitee.http.utils.MiteeUIThread

class MediaControlView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), SeekBar.OnSeekBarChangeListener,
    View.OnClickListener {

    /**
     * Used only as the tag of the untimed setPlayText log; other logs use their own tags.
     */
    private var TAG = "MiteeVideo"

    private var wrapperLayout: View? = null
    private var mPlayBtn: View? = null
    private var mFullScreenBtn: View? = null
    private var voiceStateBtn: View? = null
    private var mPlayStartTv: TextView? = null
    private var mVideoDurTv: TextView? = null
    private var mSeekBar: SeekBar? = null
    private var progressBar: ProgressBar? = null

    private var scaleTipTv: TextView? = null

    /**
     * Starts true, so positions are applied before any play state is set; the play button and
     * setPlaying flip it.
     */
    private var isPlaying = true
    /**
     * Total length in seconds; getTotalTime converts it to milliseconds for the bars.
     */
    private var totalTime = 0

    private var listener: OnMediaControlItemClickListener? = null

    private var isSelfFile = false
    private var isVideo = false
    /**
     * Toggled together with isLandscape by the full-screen button and only read from outside this
     * view.
     */
    var isFullScreen = false
    var isLandscape = false
    /**
     * When true, the full-screen button stays hidden in both image and video styles.
     */
    private var isLand = false

    /**
     * Content type from the previous resetState, or null before the first call; it tells
     * resetState which animated property to snap back.
     */
    private var lastIsVideo: Boolean? = null
    var fileCategory: FileCategory? = null

    private var scene: CloudScene? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_media_control, this)
        initView()
    }

    private fun initView() {
        wrapperLayout = findViewById(R.id.media_wrapper_layout)
        mPlayBtn = findViewById(R.id.playBtn)
        voiceStateBtn = findViewById(R.id.voiceStateBtn)
        mFullScreenBtn = findViewById(R.id.fullscreenBtn)
        mPlayStartTv = findViewById(R.id.playTimeTv)
        mVideoDurTv = findViewById(R.id.videoDurTv)
        mSeekBar = findViewById(R.id.playSeekBar)
        progressBar = findViewById(R.id.progress_bar)
        scaleTipTv = findViewById(R.id.scale_tip_tv)

        mSeekBar?.setOnSeekBarChangeListener(this)
        mPlayBtn?.setOnClickListener(this)
        mFullScreenBtn?.setOnClickListener(this)
        voiceStateBtn?.setOnClickListener(this)
        mSeekBar?.progress = 0
        progressBar?.progress = 0
    }

    /**
     * Takes seconds: a duration of 90 shows as secToTime(90) and sets both bars' max to 90000, so
     * later positions must be in milliseconds.
     */
    fun setVideoDurText(duration: Long) {
        totalTime = duration.toInt()
        mVideoDurTv?.text = TimeStringUtils.secToTime(duration)
        mSeekBar?.max = getTotalTime()
        progressBar?.max = getTotalTime()
    }

    /**
     * Takes a position in milliseconds and is ignored while paused, so late player callbacks
     * cannot move the bar; the label is rounded to whole seconds, e.g. 61500 becomes 62.
     */
    fun setPlayText(duration: Int) {

        if (isPlaying) {
            MiteeUIThread.execute {
                mSeekBar!!.progress = duration
                progressBar!!.progress = duration
                mPlayStartTv?.text =
                    TimeStringUtils.secToTime(Math.round(duration.toDouble() / 1000))
            }
            Log.e(
                TAG,
                "max = " + mSeekBar?.max + " ,duration = " + duration + " ,progress = " + mSeekBar?.progress + ",text =  " + mPlayStartTv?.text
            )
        } else {
            return
        }


    }

    /**
     * Like the single-argument form, but force applies the position even while paused, as needed
     * after the user drags the seek bar.
     */
    fun setPlayText(duration: Int, force: Boolean) {
        if (isPlaying || force) {
            MiteeUIThread.execute {
                mSeekBar!!.progress = duration
                progressBar!!.progress = duration
                mPlayStartTv?.text =
                    TimeStringUtils.secToTime(Math.round(duration.toDouble() / 1000))
            }
            Log.e("ACC", "progress = " + duration + " ,text =  " + mPlayStartTv?.text)
        } else {
            return
        }
    }

    fun getTotalTime(): Int {
        return totalTime * 1000
    }

    fun setFullScreeBtnVisible(land: Boolean) {
        isLand = land
        if (land) {
            mFullScreenBtn?.visibility = View.GONE
        } else {
            mFullScreenBtn?.visibility = View.VISIBLE
        }
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    /**
     * Only the end of a drag is reported, so the player seeks once per gesture; the position is in
     * milliseconds because the max comes from getTotalTime.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar) {
        val progress = seekBar.progress
        setPlayText(progress, true)
        listener?.onProgressChanged(progress)
    }

    override fun onClick(v: View) {
        // Flips the local state before notifying, so the listener receives the new state: true
        // shows icon_play, false shows icon_pause.
        if (v == mPlayBtn) {
            Log.e("ACC", "click play current isplay = " + isPlaying)
            isPlaying = !isPlaying
            if (isPlaying) {
                mPlayBtn?.setBackgroundResource(R.drawable.icon_play)
            } else {
                mPlayBtn?.setBackgroundResource(R.drawable.icon_pause)
            }
            listener?.onPlayClick(isPlaying)
        } else if (v == mFullScreenBtn) {
            // Ignores clicks while the wrapper is faded or mid-fade, as with image controls that
            // are hidden by alpha.
            if (mFullScreenBtn == null || (wrapperLayout?.alpha ?: 1.0f) != 1.0f) {
                Log.e("MiteeRoom", "btn invisible")
                return
            }
            // Each click alternates between the landscape and portrait orientation constants sent
            // to the listener.
            isLandscape = !isLandscape
            isFullScreen = !isFullScreen
            listener?.onFullScreenClick(if (isLandscape) ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        } else if (v == voiceStateBtn) {
            listener?.muteClick()
        }
    }

    fun setListener(callback: OnMediaControlItemClickListener?) {
        listener = callback
    }

    interface OnMediaControlItemClickListener {
        fun onPlayClick(play: Boolean)
        fun onFullScreenClick(orientation: Int)
        fun onProgressChanged(position: Int)
        fun muteClick()
    }

    fun isPlaying(): Boolean {
        return isPlaying
    }


    /**
     * Applies the state and the matching icon without notifying the listener, for changes made by
     * the player itself.
     */
    fun setPlaying(isPlay: Boolean) {

        MiteeUIThread.execute {
            isPlaying = isPlay
            if (isPlaying) {
                mPlayBtn?.setBackgroundResource(R.drawable.icon_play)
            } else {
                mPlayBtn?.setBackgroundResource(R.drawable.icon_pause)
            }
        }

    }

    fun getFullScreenBtn(): View? {
        return wrapperLayout
    }

    /**
     * Image and document layout: only the full-screen button, with the rotate icon, and for the
     * user's own files a scaling hint chosen by category; other categories leave the hint
     * unchanged.
     */
    fun showImageStyle() {
        post {
            wrapperLayout?.visibility = VISIBLE
            voiceStateBtn?.visibility = GONE
            mPlayBtn?.visibility = GONE
            mPlayStartTv?.visibility = GONE
            mVideoDurTv?.visibility = GONE
            mSeekBar?.visibility = GONE
            progressBar?.visibility = GONE
            mFullScreenBtn?.visibility = if (isLand) GONE else VISIBLE
            mFullScreenBtn?.setBackgroundResource(R.drawable.icon_switch_direction)

            if (isSelfFile) {
                if (fileCategory == FileCategory.IMAGE) {
                    scaleTipTv?.visibility = VISIBLE
                    scaleTipTv?.text = resources.getText(R.string.scale_img_tip)
                } else if (fileCategory == FileCategory.DOC) {
                    scaleTipTv?.visibility = VISIBLE
                    scaleTipTv?.text = resources.getText(R.string.scale_doc_tip)
                }
            }
        }
    }

    /**
     * Video layout: the play button only for the user's own files, and the full-screen button only
     * in NORMAL_MEETING when not in landscape; the thin progress bar is hidden.
     */
    fun showVideoStyle() {
        post {
            if (isSelfFile) {
                mPlayBtn?.visibility = VISIBLE
            } else {
                mPlayBtn?.visibility = GONE
            }
            scaleTipTv?.visibility = GONE
            voiceStateBtn?.visibility = VISIBLE
            mPlayStartTv?.visibility = VISIBLE
            mVideoDurTv?.visibility = VISIBLE
            mSeekBar?.visibility = VISIBLE
            wrapperLayout?.visibility = VISIBLE
            mFullScreenBtn?.visibility = if (scene != CloudScene.NORMAL_MEETING || isLand) GONE else VISIBLE
            mFullScreenBtn?.setBackgroundResource(R.drawable.icon_fullscreen)
            progressBar?.visibility = GONE
        }
    }

    /**
     * Always shows the thin progress bar; with gone set, it also clears this view's background and
     * hides the wrapper.
     */
    fun showVideoProgressStyle(gone: Boolean) {
        post {
            scaleTipTv?.visibility = GONE
            if (gone) {
                background = null
                wrapperLayout?.visibility = GONE
            }
            progressBar?.visibility = VISIBLE
        }
    }

    /**
     * Any running listener is detached before cancelling, so the cancelled animation's end
     * callback does not switch styles; hideListener then picks the style once the hide finishes.
     */
    fun hideControlAnim() {
        progressBar?.visibility = GONE

        val animator = wrapperLayout?.animate()
        animator?.setListener(null)?.cancel()

        val offset = height.toFloat()
        Log.e("mjj", "hide offset = $offset")
        // Videos slide down by the view's full height; images fade to transparent.
        val targetanim = if (isVideo) animator?.translationY(offset) else animator?.alpha(0f)
        targetanim
            ?.setDuration(300)
            ?.setListener(hideListener)
            ?.start()
    }

    /**
     * Acts as a toggle: for videos, a hidden progress bar means the wrapper slides out by the view
     * height, otherwise it slides back to zero; for images, alpha flips between 1 and 0.
     */
    fun showControlAnim(duration: Long = 300L) {
        post {
            wrapperLayout?.visibility = VISIBLE

            val animator = wrapperLayout?.animate()
            animator?.cancel()

            // Decides the direction before animating; e.g. with the progress bar visible, the
            // offset is 0, the controls slide back in, and showVideoStyle then hides the bar.
            val progress = progressBar == null || progressBar?.visibility != VISIBLE

            val offset = if (progress) height.toFloat() else 0f
            Log.e("mjj", "show offset = $offset")
            val targetanim = if (isVideo) animator?.translationY(offset) else animator?.alpha(
                if (wrapperLayout?.alpha == 1.0f) 0f else 1.0f
            )
            targetanim
                ?.setDuration(duration)
                ?.setListener(object : SimpleAnimUtil.SimpleAnimatorImpl() {
                    override fun onAnimationStart(animation: Animator?) {
                        super.onAnimationStart(animation)
                    }

                    override fun onAnimationEnd(animation: Animator?) {
                        super.onAnimationEnd(animation)
                        if (isVideo) {
                            if (!progress) {
                                showVideoStyle()
                            } else {
                                showVideoProgressStyle(false)
                            }

                        } else {
                            showImageStyle()
                        }
                    }
                })
                ?.start()
        }
    }

    /**
     * Runs when a hide animation ends: the wrapper is hidden, and the style is picked from whether
     * the wrapper really moved.
     */
    private val hideListener = object : SimpleAnimUtil.SimpleAnimatorImpl() {
        override fun onAnimationCancel(animation: Animator?) {
            super.onAnimationCancel(animation)
        }

        override fun onAnimationEnd(animation: Animator?) {
            super.onAnimationEnd(animation)
            // A translationY still at 0 means the slide left the wrapper in place, so full video
            // controls are restored instead of the progress-only style.
            val progress = wrapperLayout?.translationY!! == 0f
            wrapperLayout?.visibility = GONE
            if (isVideo) {
                if(progress){
                    showVideoStyle()
                }else{
                    showVideoProgressStyle(false)
                }
            }else{
                showImageStyle()
            }
        }
    }

    fun setIsSelfFile(isSelfFile: Boolean) {
        this.isSelfFile = isSelfFile
    }

    /**
     * Prepares the view for a newly shown file; it must run before the show and hide animations,
     * because they read isVideo, isSelfFile and scene.
     */
    fun resetState(isVideo: Boolean, isSelfFile: Boolean, scene: CloudScene) {
        this.isSelfFile = isSelfFile
        this.scene = scene
        this.isVideo = isVideo
        wrapperLayout?.visibility = VISIBLE
        progressBar?.visibility = GONE
        progressBar?.progress = 0

        // A zero-duration animation snaps back the property the previous content changed,
        // translationY for video and alpha for images, so controls left hidden by the old file
        // reappear.
        val animator = wrapperLayout?.animate()
        animator?.cancel()
        val targetanim = if (lastIsVideo == null) {
            if (isVideo) animator?.translationY(0f) else animator?.alpha(1f)
        } else {
            if (lastIsVideo == true) animator?.translationY(0f) else animator?.alpha(1f)
        }
        targetanim?.setDuration(0)?.start()
        lastIsVideo = isVideo
        // Outside NORMAL_MEETING no style is applied here, so the host chooses the layout itself.
        if(scene == CloudScene.NORMAL_MEETING) {
            if (isVideo) {
                showVideoStyle()
            } else {
                showImageStyle()
            }
        }

        // For files that are not the user's own, the listener consumes every touch, and the bar is
        // also disabled and loses its thumb, so seeking is only possible on own files.
        mSeekBar?.setOnTouchListener { _, event -> if (isSelfFile) super.onTouchEvent(event) else true }
        mSeekBar?.isEnabled = isSelfFile
        mSeekBar?.isClickable = isSelfFile
        mSeekBar?.setThumb(if (isSelfFile) resources.getDrawable(R.drawable.bg_seek) else null)
    }

    fun clearBg() {
        wrapperLayout?.background = null
    }

    /**
     * A null state counts as unmuted and shows the normal voice icon.
     */
    fun setMuteIcon(muteState: Boolean?) {
        if (muteState == true) {
            voiceStateBtn?.setBackgroundResource(R.drawable.icon_media_voice_mute)
        } else {
            voiceStateBtn?.setBackgroundResource(R.drawable.icon_media_voice)
        }
    }

    fun isVideoPage(): Boolean {
        return isVideo
    }

}
