/*
 * Gathers app-wide answers: layout width, device kind, debug switches and version. Each is read
 * fresh on every access from UserGlobal's context or from AppConfigHolder, AppInfo and
 * VersionUtils, with nothing cached. Several switches share AppInfo.isDebug, so a debuggable build
 * turns them all on together. The nested AppInfo offers some of the same answers as @JvmStatic
 * methods for Java callers.
 */
package com.selsarix.mitee

import android.app.Application
import android.content.res.Configuration
import android.graphics.Color
import com.selsarix.mitee.tv.utils.DeviceTypeChecker
import com.selsarix.mitee.user.UserGlobal

object AppConfig {

    /**
     * The width in pixels the large-screen layouts are drawn for.
     */
    const val designWidth = 1920

    /** The design width the video player adapts to once it plays. */
    fun playerConfig(): Int = uiConfig

    /**
     * A getter that returns designWidth, so playerConfig also always gives 1920.
     */
    val uiConfig: Int
        get() = designWidth

    const val ACTION_BDC_ERASER = "miitee.intent.action.BDC_ERASER"

    @JvmField
    val DARK_STATUS_BAR_COLOR = Color.BLACK

    val application: Application
        get() = UserGlobal.appContext.applicationContext as Application

    val isTv: Boolean
        get() = AppConfigHolder.isTv()

    /**
     * True only for the large-screen app running on a tablet.
     */
    val isPad: Boolean
        get() = AppConfigHolder.isPad()

    val isTablet: Boolean
        get() = AppConfigHolder.isTablet

    /**
     * Written in full because inside AppConfig the short name AppInfo resolves to the nested
     * object below.
     */
    fun isDebug(): Boolean = com.selsarix.mitee.AppInfo.isDebug

    fun isDebugMode(): Boolean = com.selsarix.mitee.AppInfo.isDebug

    /**
     * Debug builds keep the network quality layout on screen.
     */
    fun shouldAutoHideNetLayout(): Boolean = !com.selsarix.mitee.AppInfo.isDebug

    /**
     * Debug builds turn pages of the operations carousel faster.
     */
    fun isShortInterval(): Boolean = com.selsarix.mitee.AppInfo.isDebug

    fun version(): String = VersionUtils.getVersionName()

    /**
     * This is the version code, as a Long, not the name.
     */
    fun tvVersion(): Long = VersionUtils.getVersionCode()

    /**
     * A large or extra-large screen by Android's size classes.
     */
    fun isLargeScreen(): Boolean =
        (UserGlobal.appContext.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >=
                Configuration.SCREENLAYOUT_SIZE_LARGE

    object AppInfo {
        @JvmStatic
        fun isDebug(): Boolean = com.selsarix.mitee.AppInfo.isDebug

        @JvmStatic
        fun isDebugMode(): Boolean = isDebug()

        @JvmStatic
        fun getAppName(): String =
            UserGlobal.appContext.applicationInfo.loadLabel(UserGlobal.appContext.packageManager).toString()

        @JvmStatic
        fun getAppIconRes(): Int = UserGlobal.appContext.applicationInfo.icon

        @JvmStatic
        fun getVersionName(): String = VersionUtils.getVersionName()

        @JvmStatic
        fun isTvDevice(): Boolean = DeviceTypeChecker.isTvDevice()

        /**
         * The phone may switch a screen's invite code on and off.
         */
        @JvmStatic
        fun isScreenInviteEnabled(): Boolean = AppConfigHolder.isMobileMode()
    }
}
