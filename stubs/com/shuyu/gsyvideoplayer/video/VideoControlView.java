// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer, not served): a bar of playback controls
// kept apart from the player, with the parts a player drives.
package com.shuyu.gsyvideoplayer.video;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

public interface VideoControlView {
    SeekBar getSeekBar();

    View getPlayStartButton();

    View getFullScreenButton();

    TextView getCurrentTimeTextView();

    TextView getTotalTextView();

    ProgressBar getBottomProgressBar();

    int getViewHeight();

    View getView();
}
