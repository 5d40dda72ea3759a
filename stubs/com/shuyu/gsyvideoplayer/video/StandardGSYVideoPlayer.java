// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer, not served): a player view over the shared
// media player of GSYVideoManager. Its subclass gives the layout (getLayoutId), in which it finds
// the views of com.shuyu.gsyvideoplayer.R.id: start, surface_container (the video is drawn on a
// TextureView added there), thumb, layout_bottom, progress, current, total, fullscreen,
// bottom_progressbar and loading. It goes through GSY's states, shows each state through the
// changeUiTo* hooks, keeps the progress and times up while playing and tells its VideoAllCallBack.
// On the video: a tap toggles the controls, a double tap plays or pauses, a sideways drag seeks
// (only in the player's own files, isSelfFie), an up or down drag sets the volume on the right
// half and the window's brightness on the left.
package com.shuyu.gsyvideoplayer.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.R;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;

public class StandardGSYVideoPlayer extends FrameLayout implements View.OnClickListener {
    public static final String TAG = "GSYVideoPlayer";
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PLAYING_BUFFERING_START = 3;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    private static StandardGSYVideoPlayer fullscreenPlayer;
    private static ViewGroup fullscreenParent;
    private static int fullscreenIndex;
    private static ViewGroup.LayoutParams fullscreenParams;

    protected Context mContext;
    protected int mCurrentState = CURRENT_STATE_NORMAL;
    protected View mStartButton;
    protected ViewGroup mTextureViewContainer;
    protected ViewGroup mThumbImageViewLayout;
    protected View mThumbImageView;
    protected ViewGroup mBottomContainer;
    protected SeekBar mProgressBar;
    protected TextView mCurrentTimeTextView;
    protected TextView mTotalTimeTextView;
    protected ImageView mFullscreenButton;
    protected ProgressBar mBottomProgressBar;
    protected View mLoadingProgressBar;
    protected Dialog mVolumeDialog;
    protected String mUrl;
    protected String mTitle;
    protected long mSeekOnStart;
    protected boolean mLooping;
    protected boolean mThumbPlay;
    protected boolean mShowPauseCover = true;
    protected boolean mShowFullAnimation = true;
    protected VideoAllCallBack mVideoAllCallBack;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            loopSetProgressAndTime();
            if (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START) {
                handler.postDelayed(this, 300);
            }
        }
    };
    private final GSYVideoManager.Listener managerListener = new GSYVideoManager.Listener() {
        @Override
        public void onPrepared() {
            if (mCurrentState != CURRENT_STATE_PREPAREING) {
                return;
            }
            if (mSeekOnStart > 0) {
                GSYVideoManager.instance().seekTo(mSeekOnStart);
                mSeekOnStart = 0;
            }
            GSYVideoManager.instance().start();
            setStateAndUi(CURRENT_STATE_PLAYING);
            if (mVideoAllCallBack != null) {
                mVideoAllCallBack.onPrepared(mUrl, mTitle, StandardGSYVideoPlayer.this);
            }
        }

        @Override
        public void onAutoCompletion() {
            if (mLooping) {
                GSYVideoManager.instance().seekTo(0);
                GSYVideoManager.instance().start();
                return;
            }
            setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
            if (mVideoAllCallBack != null) {
                mVideoAllCallBack.onAutoComplete(mUrl, mTitle, StandardGSYVideoPlayer.this);
            }
        }

        @Override
        public void onError(int what, int extra) {
            setStateAndUi(CURRENT_STATE_ERROR);
            if (mVideoAllCallBack != null) {
                mVideoAllCallBack.onPlayError(mUrl, mTitle, StandardGSYVideoPlayer.this);
            }
        }

        @Override
        public void onBuffering(boolean buffering) {
            if (buffering && mCurrentState == CURRENT_STATE_PLAYING) {
                setStateAndUi(CURRENT_STATE_PLAYING_BUFFERING_START);
            } else if (!buffering && mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START) {
                setStateAndUi(CURRENT_STATE_PLAYING);
            }
        }

        @Override
        public void onSeekComplete() {
            loopSetProgressAndTime();
        }

        @Override
        public void onReleased() {
            if (mCurrentState != CURRENT_STATE_NORMAL) {
                setStateAndUi(CURRENT_STATE_NORMAL);
                if (mVideoAllCallBack != null) {
                    mVideoAllCallBack.onComplete(mUrl, mTitle, StandardGSYVideoPlayer.this);
                }
            }
        }
    };

    private GestureDetector gestureDetector;
    private int touchSlop;
    private float downX;
    private float downY;
    private int dragMode;
    private long downPosition;
    private long seekTarget;
    private int downVolume;
    private float downBrightness;
    private boolean trackingSeekBar;

    /**
     * fullFlag is ignored in this stub; in the library it marks the copy of the player that is
     * built for full screen.
     */
    public StandardGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        init(context);
    }

    public StandardGSYVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    protected void init(Context context) {
        mContext = context != null ? context : getContext();
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        if (getLayoutId() != 0) {
            View.inflate(getContext(), getLayoutId(), this);
        }
        mStartButton = findViewById(R.id.start);
        mTextureViewContainer = findViewById(R.id.surface_container);
        mThumbImageViewLayout = findViewById(R.id.thumb);
        mBottomContainer = findViewById(R.id.layout_bottom);
        mProgressBar = findViewById(R.id.progress);
        mCurrentTimeTextView = findViewById(R.id.current);
        mTotalTimeTextView = findViewById(R.id.total);
        mFullscreenButton = findViewById(R.id.fullscreen);
        mBottomProgressBar = findViewById(R.id.bottom_progressbar);
        mLoadingProgressBar = findViewById(R.id.loading);
        if (mStartButton != null) {
            mStartButton.setOnClickListener(this);
        }
        if (mThumbImageViewLayout != null) {
            mThumbImageViewLayout.setOnClickListener(this);
        }
        if (mFullscreenButton != null && getEnlargeImageRes() != 0) {
            mFullscreenButton.setImageResource(getEnlargeImageRes());
        }
        if (mProgressBar != null) {
            mProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    trackingSeekBar = true;
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    trackingSeekBar = false;
                    seekTo(getDuration() * seekBar.getProgress() / 100);
                }
            });
        }
        if (mTextureViewContainer != null) {
            TextureView textureView = new TextureView(getContext());
            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                private Surface surface;

                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                    surface = new Surface(texture);
                    onSurfaceAvailable(surface);
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                    GSYVideoManager.instance().setDisplay(null);
                    surface = null;
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture texture) {
                    onSurfaceUpdated(surface);
                }
            });
            mTextureViewContainer.addView(textureView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            mTextureViewContainer.setOnTouchListener((v, event) -> onSurfaceTouch(event));
        }
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onClickUiToggle(e);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                touchDoubleUp(e);
                return true;
            }
        });
    }

    /**
     * 0 in this stub, so init inflates nothing unless a subclass gives a layout; the library's
     * StandardGSYVideoPlayer inflates its own standard layout by default.
     */
    public int getLayoutId() {
        return 0;
    }

    /**
     * 0 in this stub, so showVolumeDialog builds no dialog unless a subclass gives a layout; the
     * library falls back to its own volume dialog layout.
     */
    public int getVolumeLayoutId() {
        return 0;
    }

    /**
     * 0 in this stub, here and in getShrinkImageRes, so the fullscreen button keeps whatever image
     * it has unless a subclass gives one; the library falls back to its own enlarge and shrink
     * drawables.
     */
    public int getEnlargeImageRes() {
        return 0;
    }

    public int getShrinkImageRes() {
        return 0;
    }

    /** Whether the file is the viewer's own, so that dragging may seek in it. */
    public boolean isSelfFie() {
        return true;
    }

    /**
     * cacheWithPlay is ignored in this stub and nothing is cached; in the library true makes the
     * file cache while it plays.
     */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        mUrl = url;
        mTitle = title;
        setStateAndUi(CURRENT_STATE_NORMAL);
        return true;
    }

    public void startPlayLogic() {
        prepareVideo();
    }

    protected void prepareVideo() {
        if (mUrl == null) {
            return;
        }
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onStartPrepared(mUrl, mTitle, this);
        }
        GSYVideoManager.instance().prepare(mUrl, managerListener);
        setStateAndUi(CURRENT_STATE_PREPAREING);
    }

    /** Starts a prepared video that waits, as after its end. */
    public void startAfterPrepared() {
        if (GSYVideoManager.instance().isPrepared()) {
            GSYVideoManager.instance().start();
            setStateAndUi(CURRENT_STATE_PLAYING);
        }
    }

    protected void clickStartIcon() {
        switch (mCurrentState) {
            case CURRENT_STATE_NORMAL:
            case CURRENT_STATE_ERROR:
            case CURRENT_STATE_AUTO_COMPLETE:
                prepareVideo();
                break;
            case CURRENT_STATE_PLAYING:
            case CURRENT_STATE_PLAYING_BUFFERING_START:
                onVideoPause();
                if (mVideoAllCallBack != null) {
                    mVideoAllCallBack.onClickStop(mUrl, mTitle, this);
                }
                break;
            case CURRENT_STATE_PAUSE:
                onVideoResume();
                if (mVideoAllCallBack != null) {
                    mVideoAllCallBack.onClickResume(mUrl, mTitle, this);
                }
                break;
            default:
                break;
        }
    }

    public void onVideoPause() {
        if (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START) {
            GSYVideoManager.instance().pause();
            setStateAndUi(CURRENT_STATE_PAUSE);
        }
    }

    public void onVideoResume() {
        if (mCurrentState == CURRENT_STATE_PAUSE) {
            GSYVideoManager.instance().start();
            setStateAndUi(CURRENT_STATE_PLAYING);
        }
    }

    /** In milliseconds; before the video is prepared, it starts there. */
    public void seekTo(long position) {
        if (GSYVideoManager.instance().isPrepared()) {
            GSYVideoManager.instance().seekTo(position);
        } else {
            mSeekOnStart = position;
        }
    }

    /** Plays the video again from its start when it ends. */
    public void setLooping(boolean looping) {
        mLooping = looping;
    }

    public void setSeekOnStart(long seekOnStart) {
        mSeekOnStart = seekOnStart;
    }

    public long getCurrentPositionWhenPlaying() {
        return mCurrentState == CURRENT_STATE_NORMAL || mCurrentState == CURRENT_STATE_PREPAREING
                ? 0 : GSYVideoManager.instance().getCurrentPosition();
    }

    public long getDuration() {
        return GSYVideoManager.instance().getDuration();
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    public GSYVideoManager getGSYVideoManager() {
        return GSYVideoManager.instance();
    }

    public View getStartButton() {
        return mStartButton;
    }

    public ImageView getFullscreenButton() {
        return mFullscreenButton;
    }

    public void setVideoAllCallBack(VideoAllCallBack callBack) {
        mVideoAllCallBack = callBack;
    }

    /** Whether a tap on the cover starts the video. */
    public void setThumbPlay(boolean thumbPlay) {
        mThumbPlay = thumbPlay;
    }

    public void setThumbImageView(View view) {
        mThumbImageView = view;
        if (mThumbImageViewLayout != null && view != null) {
            mThumbImageViewLayout.removeAllViews();
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            mThumbImageViewLayout.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void clearThumbImageView() {
        mThumbImageView = null;
        if (mThumbImageViewLayout != null) {
            mThumbImageViewLayout.removeAllViews();
        }
    }

    /** Whether the cover shows again while paused. */
    public void setShowPauseCover(boolean showPauseCover) {
        mShowPauseCover = showPauseCover;
    }

    /** Going full window is never animated here. */
    public void setShowFullAnimation(boolean showFullAnimation) {
        mShowFullAnimation = showFullAnimation;
    }

    /** Moves this player over the whole window of its activity, until backFromWindowFull. */
    public StandardGSYVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        Activity activity = activity(context);
        if (activity == null || fullscreenPlayer != null) {
            return this;
        }
        fullscreenParent = (ViewGroup) getParent();
        if (fullscreenParent != null) {
            fullscreenIndex = fullscreenParent.indexOfChild(this);
            fullscreenParams = getLayoutParams();
            fullscreenParent.removeView(this);
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        fullscreenPlayer = this;
        if (mFullscreenButton != null && getShrinkImageRes() != 0) {
            mFullscreenButton.setImageResource(getShrinkImageRes());
        }
        return this;
    }

    /** Puts the full-window player back in its place; false when there is none. */
    public static boolean quitWindowFullscreen() {
        StandardGSYVideoPlayer player = fullscreenPlayer;
        if (player == null) {
            return false;
        }
        fullscreenPlayer = null;
        if (player.getParent() instanceof ViewGroup) {
            ((ViewGroup) player.getParent()).removeView(player);
        }
        if (fullscreenParent != null) {
            fullscreenParent.addView(player, Math.min(fullscreenIndex, fullscreenParent.getChildCount()), fullscreenParams);
        }
        fullscreenParent = null;
        if (player.mFullscreenButton != null && player.getEnlargeImageRes() != 0) {
            player.mFullscreenButton.setImageResource(player.getEnlargeImageRes());
        }
        if (player.mVideoAllCallBack != null) {
            player.mVideoAllCallBack.onQuitFullscreen(player.mUrl, player.mTitle, player);
        }
        return true;
    }

    private static Activity activity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        if (v == mStartButton) {
            clickStartIcon();
        } else if (v == mThumbImageViewLayout && mThumbPlay && mCurrentState != CURRENT_STATE_PLAYING
                && mCurrentState != CURRENT_STATE_PAUSE) {
            clickStartIcon();
        }
    }

    protected void setStateAndUi(int state) {
        mCurrentState = state;
        handler.removeCallbacks(progressTask);
        switch (state) {
            case CURRENT_STATE_NORMAL:
                changeUiToNormal();
                break;
            case CURRENT_STATE_PREPAREING:
                changeUiToPreparingShow();
                resetProgressAndTime();
                break;
            case CURRENT_STATE_PLAYING:
                changeUiToPlayingShow();
                handler.post(progressTask);
                break;
            case CURRENT_STATE_PLAYING_BUFFERING_START:
                changeUiToPlayingBufferingShow();
                handler.post(progressTask);
                break;
            case CURRENT_STATE_PAUSE:
                changeUiToPauseShow();
                break;
            case CURRENT_STATE_AUTO_COMPLETE:
                changeUiToCompleteShow();
                long duration = getDuration();
                setProgressAndTime(100, 100, duration, duration, true);
                break;
            case CURRENT_STATE_ERROR:
                changeUiToError();
                break;
            default:
                break;
        }
    }

    protected void setViewShowState(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    private void showControls(int start, int loading, int thumb, int bottom) {
        setViewShowState(mStartButton, start);
        setViewShowState(mLoadingProgressBar, loading);
        setViewShowState(mThumbImageViewLayout, thumb);
        setViewShowState(mBottomContainer, bottom);
    }

    protected void changeUiToNormal() {
        showControls(VISIBLE, INVISIBLE, VISIBLE, INVISIBLE);
    }

    protected void changeUiToPreparingShow() {
        showControls(INVISIBLE, VISIBLE, VISIBLE, VISIBLE);
    }

    protected void changeUiToPrepareingClear() {
        showControls(INVISIBLE, VISIBLE, VISIBLE, INVISIBLE);
    }

    protected void changeUiToPlayingShow() {
        showControls(VISIBLE, INVISIBLE, INVISIBLE, VISIBLE);
    }

    protected void changeUiToPlayingBufferingShow() {
        showControls(INVISIBLE, VISIBLE, INVISIBLE, VISIBLE);
    }

    protected void changeUiToPlayingBufferingClear() {
        showControls(INVISIBLE, VISIBLE, INVISIBLE, INVISIBLE);
    }

    protected void changeUiToPauseShow() {
        showControls(VISIBLE, INVISIBLE, mShowPauseCover ? VISIBLE : INVISIBLE, VISIBLE);
    }

    protected void changeUiToPauseClear() {
        showControls(INVISIBLE, INVISIBLE, mShowPauseCover ? VISIBLE : INVISIBLE, INVISIBLE);
    }

    protected void changeUiToCompleteShow() {
        showControls(VISIBLE, INVISIBLE, VISIBLE, VISIBLE);
    }

    protected void changeUiToCompleteClear() {
        showControls(VISIBLE, INVISIBLE, VISIBLE, INVISIBLE);
    }

    protected void changeUiToError() {
        showControls(VISIBLE, INVISIBLE, INVISIBLE, INVISIBLE);
    }

    /** Hides the controls while playing. */
    protected void changeUiToClear() {
        showControls(INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE);
    }

    /** A tap shows the controls of the state, or hides them when they show. */
    protected void onClickUiToggle(MotionEvent e) {
        boolean shown = mBottomContainer != null && mBottomContainer.getVisibility() == VISIBLE;
        switch (mCurrentState) {
            case CURRENT_STATE_PREPAREING:
                if (shown) changeUiToPrepareingClear(); else changeUiToPreparingShow();
                break;
            case CURRENT_STATE_PLAYING:
                if (shown) changeUiToClear(); else changeUiToPlayingShow();
                break;
            case CURRENT_STATE_PLAYING_BUFFERING_START:
                if (shown) changeUiToPlayingBufferingClear(); else changeUiToPlayingBufferingShow();
                break;
            case CURRENT_STATE_PAUSE:
                if (shown) changeUiToPauseClear(); else changeUiToPauseShow();
                break;
            case CURRENT_STATE_AUTO_COMPLETE:
                if (shown) changeUiToCompleteClear(); else changeUiToCompleteShow();
                break;
            default:
                break;
        }
    }

    protected void touchDoubleUp(MotionEvent e) {
        clickStartIcon();
    }

    protected void onSurfaceAvailable(Surface surface) {
        GSYVideoManager.instance().setDisplay(surface);
    }

    protected void onSurfaceUpdated(Surface surface) {
    }

    protected void loopSetProgressAndTime() {
        long position = GSYVideoManager.instance().getCurrentPosition();
        long duration = getDuration();
        int progress = duration > 0 ? (int) (position * 100 / duration) : 0;
        setProgressAndTime(progress, 0, position, duration, false);
    }

    /** progress in percent of the duration; the times in milliseconds. */
    protected void setProgressAndTime(int progress, int secProgress, long currentTime, long totalTime, boolean forceChange) {
        if (mProgressBar != null && (!trackingSeekBar || forceChange)) {
            mProgressBar.setProgress(progress);
            mProgressBar.setSecondaryProgress(secProgress);
        }
        if (mBottomProgressBar != null) {
            mBottomProgressBar.setProgress(progress);
        }
        if (mCurrentTimeTextView != null) {
            mCurrentTimeTextView.setText(CommonUtil.stringForTime(currentTime));
        }
        if (mTotalTimeTextView != null && totalTime > 0) {
            mTotalTimeTextView.setText(CommonUtil.stringForTime(totalTime));
        }
    }

    protected void resetProgressAndTime() {
        if (mProgressBar != null) {
            mProgressBar.setProgress(0);
            mProgressBar.setSecondaryProgress(0);
        }
        if (mBottomProgressBar != null) {
            mBottomProgressBar.setProgress(0);
        }
        if (mCurrentTimeTextView != null) {
            mCurrentTimeTextView.setText(CommonUtil.stringForTime(0));
        }
        if (mTotalTimeTextView != null) {
            mTotalTimeTextView.setText(CommonUtil.stringForTime(0));
        }
    }

    private static final int DRAG_NONE = 0;
    private static final int DRAG_SEEK = 1;
    private static final int DRAG_VOLUME = 2;
    private static final int DRAG_BRIGHTNESS = 3;

    private boolean onSurfaceTouch(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        float dx = event.getX() - downX;
        float dy = event.getY() - downY;
        int width = Math.max(1, getWidth());
        int height = Math.max(1, getHeight());
        AudioManager audio = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragMode = DRAG_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragMode == DRAG_NONE && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                    if (Math.abs(dx) >= Math.abs(dy)) {
                        dragMode = DRAG_SEEK;
                        downPosition = getCurrentPositionWhenPlaying();
                    } else if (downX > width / 2f) {
                        dragMode = DRAG_VOLUME;
                        downVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
                    } else {
                        dragMode = DRAG_BRIGHTNESS;
                        Activity activity = activity(getContext());
                        float brightness = activity == null ? -1 : activity.getWindow().getAttributes().screenBrightness;
                        downBrightness = brightness < 0 ? 0.5f : brightness;
                    }
                }
                long duration = getDuration();
                if (dragMode == DRAG_SEEK && isSelfFie() && duration > 0) {
                    seekTarget = Math.max(0, Math.min(duration, downPosition + (long) (dx / width * duration)));
                    showProgressDialog(dx, CommonUtil.stringForTime(seekTarget), (int) seekTarget,
                            CommonUtil.stringForTime(duration), (int) duration);
                } else if (dragMode == DRAG_VOLUME) {
                    int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    int volume = Math.max(0, Math.min(max, downVolume - Math.round(dy / height * max)));
                    audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                    showVolumeDialog(-dy, max > 0 ? volume * 100 / max : 0);
                } else if (dragMode == DRAG_BRIGHTNESS) {
                    Activity activity = activity(getContext());
                    if (activity != null) {
                        float percent = Math.max(0.01f, Math.min(1f, downBrightness - dy / height));
                        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
                        attributes.screenBrightness = percent;
                        activity.getWindow().setAttributes(attributes);
                        showBrightnessDialog(percent);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragMode == DRAG_SEEK && isSelfFie() && getDuration() > 0) {
                    seekTo(seekTarget);
                }
                dragMode = DRAG_NONE;
                dismissProgressDialog();
                dismissVolumeDialog();
                dismissBrightnessDialog();
                break;
            default:
                break;
        }
        return true;
    }

    /** Shows where a sideways drag seeks to; this player shows nothing until a subclass does. */
    protected void showProgressDialog(float deltaX, String seekTime, int seekTimePosition, String totalTime, int totalTimeDuration) {
    }

    protected void dismissProgressDialog() {
    }

    /** Shows the window's brightness, 0 to 1; this player shows nothing until a subclass does. */
    protected void showBrightnessDialog(float percent) {
    }

    protected void dismissBrightnessDialog() {
    }

    /** Shows the music volume in percent in the layout of getVolumeLayoutId. */
    protected void showVolumeDialog(float deltaY, int volumePercent) {
        if (mVolumeDialog == null && getVolumeLayoutId() != 0) {
            mVolumeDialog = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
            mVolumeDialog.setContentView(LayoutInflater.from(getContext()).inflate(getVolumeLayoutId(), this, false));
        }
        if (mVolumeDialog == null) {
            return;
        }
        if (!mVolumeDialog.isShowing()) {
            mVolumeDialog.show();
        }
        ProgressBar bar = mVolumeDialog.findViewById(R.id.volume_progressbar);
        if (bar != null) {
            bar.setProgress(volumePercent);
        }
    }

    protected void dismissVolumeDialog() {
        if (mVolumeDialog != null && mVolumeDialog.isShowing()) {
            mVolumeDialog.dismiss();
        }
    }
}
