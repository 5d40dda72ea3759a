/*
 * The width and height come from the context's resource DisplayMetrics, and the other size methods
 * here are built from those two. The exceptions are getRealHeight, which asks the default display
 * for its real metrics, and getStatusBarHeight, which reads a platform dimen.
 */
package com.selsarix.miitee.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Screen sizes in pixels. Width and height follow the current orientation; the landscape and
 * portrait widths are the longer and the shorter side whatever the orientation. Every other
 * screen-size helper (DisplayUtils, ScreenMetrics, ScreenSize, DimensUtils) hands on to this one.
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int screenWidth(Context context) {
        return getScreenWidth(context);
    }

    public static int getLandscapeWidth(Context context) {
        // A 2400 by 1080 screen gives 2400 in both landscape and portrait.
        return Math.max(getScreenWidth(context), getScreenHeight(context));
    }

    public static int getPortraitWidth(Context context) {
        // The same screen gives 1080 in both orientations.
        return Math.min(getScreenWidth(context), getScreenHeight(context));
    }

    public static int landscapeScreenWidth(Context context) {
        return getLandscapeWidth(context);
    }

    /**
     * The height of the whole display, system bars included.
     */
    public static int getRealHeight(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        // The real metrics follow the current orientation, so in landscape this is the shorter
        // side.
        return metrics.heightPixels;
    }

    /**
     * 0 when the system declares no status bar height.
     */
    public static int getStatusBarHeight(Context context) {
        // Looked up by name in the android package, because the status bar height is not exposed
        // as public API.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the name is not found.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
