/*
 * Keeps the process's large-screen state: isTvPlatform, set only by init, and screenMode make isTv
 * true. The lite and whiteboard checks read the guard's meta-data through the package manager on
 * each call. instance and holder are the object itself.
 */
package com.selsarix.mitee.tv.utils

import android.content.pm.PackageManager
import com.selsarix.miitee.aidl.GuardService
import com.selsarix.mitee.user.UserGlobal

/**
 * The large-screen side of the process. The large-screen app's start (MiteeTVApp.init) calls init,
 * so isTv() tells the large-screen app from the phone app; a pad shown as a screen in a meeting
 * turns screen mode on. The guard is the device's system app beside the large-screen app; its
 * meta-data configures it.
 */
object TvUtils {
    private const val GUARD_PACKAGE = "com.selsarix.miitee.guard"

    val instance: TvUtils
        get() = this

    val holder: TvUtils
        get() = this

    var isTvPlatform = false
        private set

    private var screenMode = false

    private var guard: GuardService? = null

    fun init(guardService: GuardService?) {
        guard = guardService
        isTvPlatform = true
    }

    fun setScreenMode(on: Boolean) {
        screenMode = on
    }

    /**
     * Either flag is enough. Off a large screen isLite is false, so the whiteboard stays enabled.
     */
    fun isTv(): Boolean = isTvPlatform || screenMode

    fun isTV(): Boolean = isTv()

    fun isTvMode(): Boolean = isTv()

    fun isTvDevice(): Boolean = DeviceTypeChecker.isTvDevice()

    /**
     * The guard's service was handed over at start.
     */
    fun isTvConnected(): Boolean = guard != null

    /**
     * Devices without a remote's back key show a back button.
     */
    fun isBackVisible(): Boolean = !DeviceTypeChecker.isTvDevice()

    /**
     * A large screen runs lite rooms without the guard, or when the guard's rooms flag says so.
     */
    fun isLite(): Boolean {
        if (!isTv()) return false
        // With the guard not installed, the screen is lite. With the guard installed but no
        // meta-data, the Bundle is empty, the flag reads null, and the screen is not lite.
        val meta = guardMetaData() ?: return true
        // Only the exact text "lite" counts.
        return "lite" == meta.get("miitee_rooms_flag")?.toString()
    }

    fun isWhiteboardEnabled(): Boolean = !isLite()

    fun isSupportWhiteBoard(): Boolean = isWhiteboardEnabled()

    /**
     * One meta-data value of the guard, as text; null without the guard or the key.
     */
    fun guardConfig(key: String): String? = guardMetaData()?.get(key)?.toString()

    /**
     * Null only when the guard package is not installed, which lets callers tell that apart from
     * an empty Bundle.
     */
    private fun guardMetaData() = try {
        UserGlobal.appContext.packageManager
            .getApplicationInfo(GUARD_PACKAGE, PackageManager.GET_META_DATA).metaData ?: android.os.Bundle()
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }
}
