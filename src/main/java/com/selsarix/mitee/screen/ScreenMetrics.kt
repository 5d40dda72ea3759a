/*
 * Forwards screen width and height to ScreenUtils; the height is reached through the nested
 * DisplayUtils object, not through ScreenMetrics itself.
 */
package com.selsarix.mitee.screen

import android.content.Context
import com.selsarix.miitee.util.ScreenUtils

object ScreenMetrics {
    fun getScreenWidth(context: Context?): Int = ScreenUtils.getScreenWidth(context)

    object DisplayUtils {
        fun getScreenHeight(context: Context?): Int = ScreenUtils.getScreenHeight(context)
    }
}
