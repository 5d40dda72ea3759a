// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer, not served): turns the activity of a
// player between portrait and landscape when asked. The sensor is not followed, so setEnable and
// releaseListener have nothing to switch.
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class OrientationUtils {
    private final Activity activity;

    /**
     * The player argument is ignored in this stub, while the library keeps it for its own use.
     */
    public OrientationUtils(Activity activity, StandardGSYVideoPlayer player) {
        this.activity = activity;
    }

    public void setEnable(boolean enable) {
    }

    /** Landscape from portrait, portrait from landscape. */
    public void resolveByClick() {
        if (activity == null) {
            return;
        }
        activity.setRequestedOrientation(isLandscape() ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public void backToProtVideo() {
        if (activity != null && isLandscape()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public void releaseListener() {
    }

    private boolean isLandscape() {
        return activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }
}
