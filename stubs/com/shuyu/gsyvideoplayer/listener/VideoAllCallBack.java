// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer, not served): what happens to a player.
// Each is told the url and the title and player as objects.
package com.shuyu.gsyvideoplayer.listener;

/**
 * Only these eight callbacks are declared in this stub; the library's interface has more, such as
 * onEnterFullscreen and onClickStartIcon.
 */
public interface VideoAllCallBack {
    void onStartPrepared(String url, Object... objects);

    void onPrepared(String url, Object... objects);

    void onClickStop(String url, Object... objects);

    void onClickResume(String url, Object... objects);

    /** The video played to its end. */
    void onAutoComplete(String url, Object... objects);

    /** The video was stopped and released before its end. */
    void onComplete(String url, Object... objects);

    void onQuitFullscreen(String url, Object... objects);

    void onPlayError(String url, Object... objects);
}
