package com.selsarix.miitee.util

import android.content.Context

object DimensUtils {

    /**
     * Rounds to the nearest pixel: 16dp at density 2.625 gives 42.
     */
    @JvmStatic
    fun dp2Px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun getDeviceWidth(context: Context): Int = ScreenUtils.getScreenWidth(context)

    @JvmStatic
    fun getDeviceHeight(context: Context): Int = ScreenUtils.getScreenHeight(context)

    @JvmStatic
    fun getDeviceRealHeight(context: Context): Int = ScreenUtils.getRealHeight(context)
}
