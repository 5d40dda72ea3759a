/*
 * A second facade that forwards to AppConfigHolder, TvUtils, DeviceTypeChecker and UserGlobal.
 * instance and holder let Java callers reach the object and the top-level holder. The nested
 * AppConfigHolder shares the top-level object's name, so inside AppConfig2 the top-level one is
 * written in full.
 */
package com.selsarix.mitee

import com.selsarix.mitee.tv.utils.DeviceTypeChecker
import com.selsarix.mitee.tv.utils.TvUtils
import com.selsarix.mitee.user.UserGlobal

object AppConfig2 {

    val holder: com.selsarix.mitee.AppConfigHolder
        get() = com.selsarix.mitee.AppConfigHolder

    val instance: AppConfig2
        get() = this

    object AppConfigHolder {
        fun isPhone(): Boolean = com.selsarix.mitee.AppConfigHolder.isPhone()

        fun isPad(): Boolean = com.selsarix.mitee.AppConfigHolder.isPad()
    }

    /**
     * AppConfig2 declares no nested AppInfo, so this is the top-level object.
     */
    fun isDebug(): Boolean = AppInfo.isDebug

    /**
     * 1 in the phone app; RegisterDeviceIdBody.xPlatform on a large screen.
     */
    fun getPlatform(): Int = holder.platform

    fun isTv(): Boolean = holder.isTv()

    fun isPad(): Boolean = holder.isPad()

    fun isTablet(): Boolean = holder.isTablet

    fun isLite(): Boolean = TvUtils.isLite()

    /**
     * On the test server.
     */
    fun isTestMode(): Boolean = UserGlobal.isTestServer()

    /**
     * True in the phone app and on large screens that run lite.
     */
    fun isDirectMode(): Boolean = !holder.isMeetingPlatform

    /**
     * Pads show rights failures in a dialog of their own.
     */
    fun isRightsDialogEnabled(): Boolean = holder.isPad()

    /**
     * Only touch panels take the board's eraser action and can end a whiteboard.
     */
    fun shouldSkipAction(): Boolean = !DeviceTypeChecker.isSpecialDevice()

    /**
     * Always the opposite of shouldSkipAction.
     */
    fun canEndWhiteBoard(): Boolean = DeviceTypeChecker.isSpecialDevice()
}
