/*
 * Every answer comes from TvUtils.isTv, which marks the large-screen app, and the configuration's
 * smallest width, read on each call; the rest combine these with DeviceTypeChecker and
 * TvUtils.isLite. pad, isPadMode and isLandscapeMode all equal isPad, so changing isPad changes
 * all of them.
 */
package com.selsarix.mitee

import android.content.res.Configuration
import com.selsarix.mitee.http.device.RegisterDeviceIdBody
import com.selsarix.mitee.tv.utils.DeviceTypeChecker
import com.selsarix.mitee.tv.utils.TvUtils
import com.selsarix.mitee.user.UserGlobal

/**
 * Which app and mode this process runs. The phone app runs in mobile mode; the large-screen app
 * (started through MiteeTVApp.init, which calls TvUtils.init) runs full screen on a TV, dongle or
 * box and in landscape mode on a tablet (pad mode). AppConfig, AppConfig2 and TvUtils hand on to
 * these.
 */
object AppConfigHolder {

    fun isTv(): Boolean = TvUtils.isTv()

    /**
     * The large-screen app is never a phone, whatever the device.
     */
    fun isPhone(): Boolean = !isTv()

    /**
     * A tablet: smallest width of 600dp or more, and not a TV device.
     */
    val isTablet: Boolean
        get() = UserGlobal.appContext.resources.configuration.smallestScreenWidthDp >= 600 &&
                !DeviceTypeChecker.isTvDevice()

    /**
     * Both are needed, so the large-screen app on a phone-sized device runs full screen, not pad.
     */
    fun isPad(): Boolean = isTv() && isTablet

    val pad: Boolean
        get() = isPad()

    val isPadMode: Boolean
        get() = isPad()

    fun isMobileMode(): Boolean = isPhone()

    fun isLandscapeMode(): Boolean = isPad()

    /**
     * Mobile (not TV), landscape (TV on a tablet) and full screen (TV, not tablet) split every
     * case, and exactly one of them is true.
     */
    fun isFullScreenMode(): Boolean = isTv() && !isPad()

    /**
     * The platform code the server knows this client by: the large screen's (9 unless the start
     * sets another), or 1 for the phone.
     */
    val platform: Int
        get() = if (isTv()) RegisterDeviceIdBody.xPlatform else 1

    val isDarkMode: Boolean
        get() = (UserGlobal.appContext.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
                Configuration.UI_MODE_NIGHT_YES

    /**
     * Gray in the phone app and in pad mode; full screen alone goes without.
     */
    fun useGrayBackground(): Boolean = !isFullScreenMode()

    /**
     * Large screens report page turns of a shared file even when another member shares it.
     */
    fun isPlatformEnabled(): Boolean = isTv()

    /**
     * A large screen of the meeting platform; one without the guard, or whose guard says "lite",
     * runs lite rooms.
     */
    val isMeetingPlatform: Boolean
        get() = isTv() && !TvUtils.isLite()

    /**
     * The platform the large screen logs in as.
     */
    val platformKey: Int
        get() = platform

    /**
     * Usage is metered, and so reported, only on the meeting platform.
     */
    fun isReportEnabled(): Boolean = isMeetingPlatform
}
