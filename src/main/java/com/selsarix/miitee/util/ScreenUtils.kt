package com.selsarix.miitee.util

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager

/**
 * Screen sizes in pixels. Width and height follow the current orientation; the landscape and
 * portrait widths are the longer and the shorter side whatever the orientation. Every other
 * screen-size helper (DisplayUtils, ScreenMetrics, ScreenSize, DimensUtils) hands on to this one.
 */
object ScreenUtils {

    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    fun screenWidth(context: Context): Int = getScreenWidth(context)

    fun getLandscapeWidth(context: Context): Int =
        Math.max(getScreenWidth(context), getScreenHeight(context))

    fun getPortraitWidth(context: Context): Int =
        Math.min(getScreenWidth(context), getScreenHeight(context))

    fun landscapeScreenWidth(context: Context): Int = getLandscapeWidth(context)

    /**
     * The height of the whole display, system bars included.
     */
    fun getRealHeight(context: Context): Int {
        val metrics = DisplayMetrics()
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getRealMetrics(metrics)
        return metrics.heightPixels
    }

    /**
     * 0 when the system declares no status bar height.
     */
    fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}
