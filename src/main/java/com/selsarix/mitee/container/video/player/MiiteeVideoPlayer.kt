/*
 * MiiteeVideoPlayer builds on GSY's StandardGSYVideoPlayer and reshapes its controls around a
 * selfFile flag. When the flag is false, seeking, the start button, single and double taps and the
 * seek overlay are turned off, and playback time is shown as "current/total" in a single text
 * view. Mute state lives in needMute and is pushed to the shared GSYVideoManager instance together
 * with the mute icon. Each overridden changeUiTo* method forwards to the base class and then
 * starts or stops the LoadingDrawable behind the loading bar. The seek and brightness dialogs are
 * built on first use, laid over the player and reused until dismissed.
 */
package com.selsarix.mitee.container.video.player

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.selsarix.miitee.event.MediaVolumeEvent
import com.selsarix.miitee.util.ActivityUtils
import com.selsarix.miitee.util.UI
import com.selsarix.mitee.AppConfig2
import com.selsarix.mitee.R
import com.selsarix.mitee.component.LoadingDrawable
import com.selsarix.mitee.container.video.MediaControlView
import com.selsarix.mitee.http.utils.ThreadUtils2
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.utils.CommonUtil
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

import org.greenrobot.eventbus.EventBus

class MiiteeVideoPlayer : StandardGSYVideoPlayer {
    /**
     * Set by the start button to the state the tap is about to switch to, so it is true when the
     * video was not playing at the time of the tap; setStateAndUi does not update it.
     */
    var playingVideo = false
    var clickListener: View.OnClickListener? = null
    /**
     * Starts true and is set back to true in init, so a new player is muted until initMute or the
     * mute button changes it.
     */
    var needMute = true

    private var controlStartView: View? = null
    private var muteView: View? = null
    private var rootLayout: ViewGroup? = null
    private var loadingDrawable: LoadingDrawable? = null

    /**
     * False by default, so until setIsSelfFile(true) is called, the tap, double-tap, start-button
     * and seek-dialog handling below behaves as for a non-self file.
     */
    private var selfFile: Boolean = false

    /**
     * Both dialogs are created on first show and set to null on dismiss, so the next show builds a
     * fresh one at the player's current position.
     */
    private var brightnessDialog: Dialog? = null
    private var progressDialog: Dialog? = null

    constructor(context: Context?, fullFlag: Boolean?) : super(context, fullFlag)
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attributeSet: AttributeSet) : super(context, attributeSet)

    /**
     * super.init runs first because it inflates getLayoutId() and fills the m* view fields that
     * every lookup below depends on.
     */
    override fun init(context: Context?) {
        Log.d(TAG, "MiiteeVideoPlayer init...")
        super.init(context)
        setThumbPlay(true)
        // When reparenting is not requested, the bottom container is detached here; in either case
        // it is then hidden and stops taking clicks.
        if(mBottomContainer != null && mBottomContainer.parent != null && !sReparentViews) {
            (mBottomContainer.parent as ViewGroup).removeView(mBottomContainer)
        }

        mBottomContainer.visibility = View.GONE
        mBottomContainer.setOnClickListener(null)

        // In lite builds the bottom progress bar is shown. Otherwise it is detached when
        // reparenting is requested and shown when it is not.
        if(AppConfig2.isLite()) {
            mBottomProgressBar?.visibility = View.VISIBLE
        } else {
            if(mBottomProgressBar != null && mBottomProgressBar.parent != null && sReparentViews) {
                (mBottomProgressBar.parent as ViewGroup).removeView(mBottomProgressBar)
            } else {
                mBottomProgressBar?.visibility = View.VISIBLE
            }
        }
        // Resizes the loading bar to 76 dp and centres it with parent constraints; the cast throws
        // if its layout params are not ConstraintLayout ones.
        if(AppConfig2.isLite() || AppConfig2.isTv()) {
            var layoutParams = mLoadingProgressBar?.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.width = UI.dp(76)
            layoutParams.height = UI.dp(76)
            layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            mLoadingProgressBar?.layoutParams = layoutParams
        }
        if(context != null) {
            loadingDrawable = LoadingDrawable(context)
        }
        // Without a context loadingDrawable stays null, and setBackground(null) leaves the loading
        // bar with no background.
        mLoadingProgressBar.setBackground(loadingDrawable)
        controlStartView = findViewById(R.id.control_start)
        rootLayout = findViewById(R.id.root_layout)
        muteView = findViewById(R.id.mute)
        needMute = true
        GSYVideoManager.instance().setNeedMute(needMute)
        // The target state is read before clickStartIcon toggles playback. For example, while the
        // video is playing, playingVideo becomes false and the icon_video_play icon is set;
        // setStateAndUi syncs the icon again once the state actually changes.
        controlStartView?.setOnClickListener {
            playingVideo = mCurrentState != CURRENT_STATE_PLAYING
            setPlaying(playingVideo)
            clickStartIcon()
        }
        muteView?.setOnClickListener {
            // needMute, the setNeedMute call and the icon are updated together here and in initMute,
            // so they stay in step.
            needMute = !needMute
            GSYVideoManager.instance().setNeedMute(needMute)
            setMuteIcon(needMute)
        }

        fullscreenButton.visibility = View.GONE



    }

    /**
     * Switches between two control modes. For non-self files, the seek bar, total time and start
     * button are hidden, seeking is disabled and the thumb is removed. "--/--" is shown until
     * setProgressAndTime writes the combined time. Self files get the controls back with "00:00".
     */
    fun setIsSelfFile(isSelfFile: Boolean) {
        this.selfFile = isSelfFile
        if (!selfFile) {
            mProgressBar.visibility = View.GONE
            mTotalTimeTextView.visibility = View.GONE
            controlStartView?.visibility = View.GONE
            mCurrentTimeTextView.setText("--/--")
            mProgressBar.setEnabled(false)
            mProgressBar.setThumb(null)
        } else {
            mProgressBar.visibility = View.VISIBLE
            mTotalTimeTextView.visibility = View.VISIBLE
            controlStartView?.visibility = View.VISIBLE
            mCurrentTimeTextView.setText("00:00")
            mProgressBar.setEnabled(true)
            mProgressBar.setThumb(ContextCompat.getDrawable(getContext(), R.drawable.bg_seek))
        }
    }

    /**
     * Reports selfFile to the base player through its isSelfFie hook.
     */
    override fun isSelfFie(): Boolean {
        return selfFile;
    }

    fun setControlView(controlView: MediaControlView?) {

    }

    fun setRootPadding(l: Int, t: Int, r: Int, b: Int) {
        rootLayout?.setPadding(l, t, r, b)
    }

    /**
     * For non-self files, applyViewShowState forces the bottom container visible whenever the base
     * class changes it, which can undo a false passed here.
     */
    fun setBottomContainerVisible(visible: Boolean) {
        mBottomContainer?.visibility = if (visible)  View.VISIBLE else View.GONE
    }

    fun setBottomPadding(l: Int, t: Int, r: Int, b: Int) {
        mBottomContainer?.setPadding(l, t, r, b)
    }

    /**
     * Lets the caller choose the starting mute state after init has forced it to true.
     */
    fun initMute(mute: Boolean) {
        Log.d(TAG, "init mute = $mute")
        needMute = mute
        GSYVideoManager.instance().setNeedMute(mute)
        setMuteIcon(mute)
    }

    /** Re-applies the app's screen adaptation, which the player's surface can undo. */
    fun applyConfig(designWidth: Int) {
        (context as? Activity)?.let { ActivityUtils.applyConfig(it, designWidth) }
    }

    /**
     * Detaches the view if it has a parent and does nothing otherwise; the field still refers to
     * it, so later base-class updates go to a view that is not shown.
     */
    fun removeSeekBar() {
        (mProgressBar?.parent as? ViewGroup)?.removeView(mProgressBar)
    }

    fun removeStartButton() {
        (controlStartView?.parent as? ViewGroup)?.removeView(controlStartView)
    }

    fun removeBottomProgressBar() {
        (mBottomProgressBar?.parent as? ViewGroup)?.removeView(mBottomProgressBar)
    }

    /** Without controls, touches neither show the bar nor start or pause the video. */
    fun setControlsEnabled(enabled: Boolean) {
        controlStartView?.isEnabled = enabled
        muteView?.isEnabled = enabled
        isClickable = enabled
    }

    /**
     * Stops the drawable on the calling thread, whereas stopLoadingAnimation hands the stop to
     * ThreadUtils2.runOnUiThread.
     */
    fun stopLoading() {
        loadingDrawable?.stop()
    }

    /**
     * The icon change goes through ThreadUtils2.runOnUiThread instead of touching the view
     * directly.
     */
    private fun setPlaying(isplay: Boolean) {
        ThreadUtils2.runOnUiThread(Runnable {
            updatePlayIcon(isplay)
        })

    }

    /**
     * true sets icon_play and false sets icon_video_play, so the icon reflects the current playing
     * state.
     */
    private fun updatePlayIcon(isplay: Boolean) {
        var res = R.drawable.icon_video_play
        if(isplay) {
            res = R.drawable.icon_play
            controlStartView?.setBackgroundResource(res)
        } else {
            controlStartView?.setBackgroundResource(res)
        }
    }

    /**
     * The base class routes control visibility changes through here; they are handed to
     * ThreadUtils2.runOnUiThread and decided in applyViewShowState.
     */
    override fun setViewShowState(view: View?, visibility: Int) {
        ThreadUtils2.runOnUiThread(Runnable {
            applyViewShowState(view, visibility)
        })

    }

    /**
     * There are two exceptions to the base behaviour. For non-self files the bottom container is
     * set VISIBLE whatever was asked, so a request for GONE still leaves it shown. The thumbnail
     * layout can only be made visible here; hiding it is left to the surface callbacks.
     */
    private fun applyViewShowState(
        view: View?,
        visibility: Int
    ) {
        if (view === mBottomContainer && !selfFile) {
            mBottomContainer?.visibility = View.VISIBLE
            return
        }
        if (view === mThumbImageViewLayout && visibility != View.VISIBLE) {
            // the thumbnail layout is never hidden from here
        } else {
            super.setViewShowState(view, visibility)
        }
    }

    /**
     * Both null and false show the unmuted icon.
     */
    fun setMuteIcon(muteState: Boolean?) {
        if(muteState == true) {
            muteView?.setBackgroundResource(R.drawable.icon_media_voice_mute)

        } else {
            muteView?.setBackgroundResource(R.drawable.icon_media_voice)
        }
    }

    /**
     * Replaces the base single-tap handling entirely. Self files pass the tap to clickListener
     * with this player as the view, and non-self files ignore it.
     */
    override fun onClickUiToggle(e: MotionEvent?) {
        if(selfFile) {
            clickListener?.onClick(this)
        }
    }

    /**
     * Base double-tap handling runs only for self files.
     */
    override fun touchDoubleUp(e: MotionEvent?) {
        if(selfFile) {
            super.touchDoubleUp(e)
        }
    }

    /**
     * Start button clicks on non-self files are dropped; every other click goes to the base class.
     */
    override fun onClick(v: View?) {
        if(v == startButton) {
            if(!selfFile) {
                return
            }
        }
        super.onClick(v)
    }

    override fun dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog!!.dismiss()
            progressDialog = null
        }
    }

    override fun dismissBrightnessDialog() {
        if (brightnessDialog != null) {
            brightnessDialog?.dismiss()
            brightnessDialog = null
        }
    }

    /**
     * Non-self files get no seek overlay. The dialog cannot take focus or touches, so gestures
     * keep reaching the player. It is sized to the player and placed at the player's screen
     * location when first built. That position stays fixed until the dialog is dismissed and
     * rebuilt.
     */
    override fun showProgressDialog(
        deltaX: Float,
        seekTime: String?,
        seekTimePosition: Int,
        totalTime: String?,
        totalTimeDuration: Int
    ) {
        if(!selfFile)
            return
        Log.e("ABBB", "")
        if (progressDialog == null) {
            val localView =
                LayoutInflater.from(mContext).inflate(R.layout.dialog_video_progress, this, false)
            progressDialog = Dialog(mContext, R.style.video_style_dialog_progress)
            progressDialog?.setContentView(localView)
            progressDialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            progressDialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
            progressDialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            progressDialog?.window
                ?.setLayout(width, height)
            val localLayoutParams: WindowManager.LayoutParams? = progressDialog?.window?.attributes
            localLayoutParams?.gravity = Gravity.TOP
            localLayoutParams?.width = getWidth()
            localLayoutParams?.height = getHeight()
            val location = IntArray(2)
            getLocationOnScreen(location)
            localLayoutParams?.x = location[0]
            localLayoutParams?.y = location[1]
            progressDialog?.window?.attributes = localLayoutParams
        }
        if (progressDialog != null && !progressDialog!!.isShowing) {
            progressDialog?.show()
        }
        val view =
            progressDialog?.findViewById<TextView>(R.id.progress_tv)
        // Empty or null times become "00:00", so the span offsets below always have text to cover.
        var seekTimeStr = seekTime
        if (TextUtils.isEmpty(seekTime))
            seekTimeStr = "00:00"
        var totalTimeStr = totalTime
        if (TextUtils.isEmpty(totalTime))
            totalTimeStr = "00:00"
        // With seekTime "01:05" and totalTime "03:20", the text is "01:05/03:20". The white span
        // covers 0 to 6 ("01:05/") and the #80FFFFFF span covers 6 to 11 ("03:20").
        val seekTimeLength = seekTimeStr!!.length
        val spanString = SpannableString(seekTimeStr + "/" + totalTimeStr)
        val whiteSpan = ForegroundColorSpan(Color.WHITE)
        val graySpan = ForegroundColorSpan(Color.parseColor("#80FFFFFF"))
        spanString.setSpan(whiteSpan, 0, seekTimeLength + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        spanString.setSpan(graySpan, seekTimeLength + 1, spanString.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        view?.text = spanString
        // A positive deltaX, meaning a drag toward the end, shows the forward icon; zero or
        // negative shows the backward icon.
        if (deltaX > 0) {
            view?.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_video_forward, 0, 0, 0)
        } else {
            view?.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_video_backward, 0, 0, 0)
        }
    }

    override fun loopSetProgressAndTime() {
        super.loopSetProgressAndTime()
    }

    /**
     * After the base update, non-self files show "current/total" in the current-time view, with
     * the current time clamped to the total. With currentTime 125000 and totalTime 120000, both
     * halves format 120000.
     */
    override fun setProgressAndTime(
        progress: Int,
        secProgress: Int,
        currentTime: Long,
        totalTime: Long,
        forceChange: Boolean
    ) {
        super.setProgressAndTime(progress, secProgress, currentTime, totalTime, forceChange)
        if (!selfFile) {
            mCurrentTimeTextView.setText(
                CommonUtil.stringForTime(
                    if (currentTime > totalTime) totalTime else currentTime
                ) + "/" + CommonUtil.stringForTime(totalTime)
            )
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_media_player
    }

    override fun getVolumeLayoutId(): Int {
        return R.layout.volume_dialog
    }

    override fun getEnlargeImageRes(): Int {
        return R.drawable.icon_fullscreen;
    }

    override fun getShrinkImageRes(): Int {
        return R.drawable.video_shrink;
    }

    /**
     * The loading animation starts only in the PlayingBufferingShow, PlayingShow and PreparingShow
     * overrides; every other overridden UI change stops it.
     */
    override fun changeUiToClear() {
        super.changeUiToClear()
        stopLoadingAnimation()
    }

    override fun changeUiToCompleteClear() {
        super.changeUiToCompleteClear()
        stopLoadingAnimation()
    }

    override fun changeUiToCompleteShow() {
        super.changeUiToCompleteShow()
        stopLoadingAnimation()
    }

    override fun changeUiToError() {
        super.changeUiToError()
        stopLoadingAnimation()
    }

    override fun changeUiToNormal() {
        super.changeUiToNormal()
        stopLoadingAnimation()
    }

    override fun changeUiToPauseClear() {
        super.changeUiToPauseClear()
        stopLoadingAnimation()
    }

    override fun changeUiToPauseShow() {
        super.changeUiToPauseShow()
        stopLoadingAnimation()
    }

    override fun changeUiToPlayingBufferingClear() {
        super.changeUiToPlayingBufferingClear()
        stopLoadingAnimation()
    }

    override fun changeUiToPlayingBufferingShow() {
        super.changeUiToPlayingBufferingShow()
        startLoadingAnimation()
    }

    override fun changeUiToPlayingShow() {
        super.changeUiToPlayingShow()
        startLoadingAnimation()
    }

    override fun changeUiToPrepareingClear() {
        super.changeUiToPrepareingClear()
        stopLoadingAnimation()
    }

    override fun changeUiToPreparingShow() {
        super.changeUiToPreparingShow()
        startLoadingAnimation()
    }

    /**
     * Built once in the same way as the seek dialog, with the navigation bar hidden on its decor
     * view. Each call sets the progress to percent times 100, truncated, so 0.357 gives 35.
     */
    override fun showBrightnessDialog(percent: Float) {
        if (brightnessDialog == null ) {
            val localView =
                LayoutInflater.from(mContext).inflate(R.layout.brightness_dialog, this, false)
            brightnessDialog = Dialog(mContext, R.style.video_style_dialog_progress)
            brightnessDialog?.setContentView(localView)
            brightnessDialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            brightnessDialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
            brightnessDialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            val decorView = brightnessDialog?.window?.decorView
            val uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            decorView?.systemUiVisibility = uiOptions
            brightnessDialog?.window
                ?.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
            val localLayoutParams: WindowManager.LayoutParams? = brightnessDialog?.window?.attributes
            localLayoutParams?.gravity = 8388661
            localLayoutParams?.width = getWidth()
            localLayoutParams?.height = getHeight()
            val location = IntArray(2)
            getLocationOnScreen(location)
            localLayoutParams?.x = location[0]
            localLayoutParams?.y = location[1]
            brightnessDialog?.window?.attributes = localLayoutParams
        }
        if (brightnessDialog != null && !brightnessDialog!!.isShowing) {
            brightnessDialog?.show()
        }
        val ppb = brightnessDialog?.findViewById<ProgressBar>(R.id.brightness_progressbar)
        ppb?.setProgress((percent * 100).toInt())
    }


    /**
     * Both helpers hand the drawable call to ThreadUtils2.runOnUiThread, so the changeUiTo*
     * overrides do not touch the drawable directly.
     */
    private fun startLoadingAnimation() {
        ThreadUtils2.runOnUiThread(Runnable {
                startLoadingDrawable()
        })
    }

    private fun stopLoadingAnimation() {
        ThreadUtils2.runOnUiThread(Runnable {
            stopLoadingDrawable()
        })
    }

    private fun startLoadingDrawable() {
        if(loadingDrawable != null) {
            loadingDrawable?.start()
        }

    }

    private fun stopLoadingDrawable() {
        if(loadingDrawable != null) {
            loadingDrawable?.stop()
        }
    }

    /**
     * The base class shows the volume dialog first, so mVolumeDialog is set before the icon
     * lookup. A MediaVolumeEvent carrying true is posted when volumePercent is 0 or less. For
     * integer percents, the mute-icon test below uses the same threshold. Any exception from the
     * lookup is printed and swallowed after the event has gone out.
     */
    override fun showVolumeDialog(deltaY: Float, volumePercent: Int) {
        super.showVolumeDialog(deltaY, volumePercent)
        EventBus.getDefault().post(MediaVolumeEvent(volumePercent <= 0))
        try {
            val imgV = mVolumeDialog.findViewById<ImageView>(R.id.volume_img)
            if(volumePercent < 1) {
                imgV.setImageResource(R.drawable.icon_media_voice_mute)
            } else {
                imgV.setImageResource(R.drawable.icon_media_voice)
            }
        } catch (e: Exception) {
            e.printStackTrace()

        }

    }

    companion object {
        /**
         * Shared by all instances and read only in init, so it affects only players initialised
         * after setReparentViews is called.
         */
        private var sReparentViews: Boolean = false

        fun setReparentViews(requestParent: Boolean) {
            sReparentViews = requestParent
        }
    }

    /**
     * Public entry point to the base prepareVideo.
     */
    fun startPreparing() {
        prepareVideo()
    }

    /**
     * Once the surface reports an update, a visible thumbnail is made INVISIBLE, which keeps its
     * layout space.
     */
    override fun onSurfaceUpdated(surface: Surface?) {
        super.onSurfaceUpdated(surface)
        if (mThumbImageViewLayout != null && mThumbImageViewLayout.visibility == View.VISIBLE) {
            mThumbImageViewLayout.visibility = View.INVISIBLE
        }
    }

    /**
     * For render types other than TEXTURE, the thumbnail is hidden as soon as the surface exists.
     * With TEXTURE it waits for onSurfaceUpdated.
     */
    override fun onSurfaceAvailable(surface: Surface?) {
        super.onSurfaceAvailable(surface)
        if (GSYVideoType.getRenderType() != GSYVideoType.TEXTURE) {
            if (mThumbImageViewLayout != null && mThumbImageViewLayout.visibility == View.VISIBLE) {
                mThumbImageViewLayout.visibility = View.INVISIBLE
            }
        }

    }

    /**
     * After the base reset, non-self files get the "--/--" placeholder back in place of the base
     * text.
     */
    override fun resetProgressAndTime() {
        super.resetProgressAndTime()
        if(!selfFile) {
            mCurrentTimeTextView.setText("--/--")
        }
    }

    /**
     * After every state change the play icon is synced to whether the new state is
     * CURRENT_STATE_PLAYING.
     */
    override fun setStateAndUi(state: Int) {
        super.setStateAndUi(state)
        setPlaying(currentState == CURRENT_STATE_PLAYING)
    }

}
