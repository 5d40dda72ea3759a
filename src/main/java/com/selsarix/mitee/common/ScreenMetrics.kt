package com.selsarix.mitee.common

import android.content.Context
import com.selsarix.miitee.util.ScreenUtils

object ScreenMetrics {
    object DisplayUtils {
        fun getScreenWidth(context: Context?): Int = ScreenUtils.getScreenWidth(context)

        fun getScreenHeight(context: Context?): Int = ScreenUtils.getScreenHeight(context)
    }
}
