/*
 * Landscape and portrait widths, passed on unchanged from ScreenUtils with the caller's context,
 * which may be null.
 */
package com.selsarix.mitee.utils

import android.content.Context
import com.selsarix.miitee.util.ScreenUtils

object ScreenMetrics {
    fun landscapeWidth(context: Context?): Int = ScreenUtils.getLandscapeWidth(context)

    fun portraitWidth(context: Context?): Int = ScreenUtils.getPortraitWidth(context)
}
