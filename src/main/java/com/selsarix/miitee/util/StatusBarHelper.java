/*
 * Styles the status and navigation bars by setting or clearing system UI visibility bits on the
 * window's decor view. Each change reads the current bits first, so calls can be combined in any
 * order. For example, light mode keeps a fullscreen layout that was already set. The Activity
 * overloads fetch the window and hand on to the Window ones.
 */
package com.selsarix.miitee.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status and navigation bar styling through the window's system UI flags. Light mode means dark
 * icons on a light bar, dark mode light icons. A null activity or window is ignored.
 */
public class StatusBarHelper {

    /** Lays the content out under a transparent status bar. */
    public static void translucent(Window window) {
        if (window == null) return;
        // Clearing FLAG_TRANSLUCENT_STATUS lets the window draw its own bar background, and
        // DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // LAYOUT_FULLSCREEN puts content under the status bar, and LAYOUT_STABLE keeps the insets
        // fixed when bars show or hide.
        addFlags(window, View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    public static void setStatusBarLightMode(Window window) {
        if (window == null) return;
        // Asks for dark icons; the bar's background color is left as it is.
        addFlags(window, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static void setStatusBarDarkMode(Window window) {
        if (window == null) return;
        View decor = window.getDecorView();
        // Only the light bit is cleared; every other flag stays set.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static void translucent(Activity activity) {
        translucent(windowOf(activity));
    }

    public static void setTranslucent(Activity activity) {
        translucent(activity);
    }

    /** Translucent status bar and a transparent navigation bar. */
    public static void setTransparent(Activity activity) {
        Window window = windowOf(activity);
        if (window == null) return;
        translucent(window);
        // Runs after translucent, which already set DRAWS_SYSTEM_BAR_BACKGROUNDS, so the
        // navigation color applies.
        window.setNavigationBarColor(Color.TRANSPARENT);
    }

    public static void setStatusBarLightMode(Activity activity) {
        setStatusBarLightMode(windowOf(activity));
    }

    public static void setLightMode(Activity activity) {
        setStatusBarLightMode(activity);
    }

    public static void setStatusBarDarkMode(Activity activity) {
        setStatusBarDarkMode(windowOf(activity));
    }

    /** Hides the navigation bar until the user swipes it back in. */
    public static void hideNavigationBar(Activity activity) {
        Window window = windowOf(activity);
        if (window == null) return;
        // HIDE_NAVIGATION hides the bar, LAYOUT_HIDE_NAVIGATION lets content fill its space, and
        // IMMERSIVE_STICKY shows it only briefly after a swipe.
        addFlags(window, View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    private static Window windowOf(Activity activity) {
        // A null activity gives a null window, which every public method treats as nothing to do.
        return activity == null ? null : activity.getWindow();
    }

    private static void addFlags(Window window, int flags) {
        View decor = window.getDecorView();
        // OR keeps earlier flags; in this class only setStatusBarDarkMode ever clears a bit.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | flags);
    }
}
