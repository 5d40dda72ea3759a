package com.selsarix.mitee.app

import com.selsarix.mitee.tv.utils.TvUtils

object AppInfo {
    /**
     * A large screen whose guard enables its touch screen.
     */
    fun isExtendedMode(): Boolean = TvUtils.guardConfig("touch_screen") == "true"
}
