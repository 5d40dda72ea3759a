/*
 * Reads the running package's own facts from UserGlobal.appContext on every call, with nothing
 * cached, so the values follow an update. FLAG_DEBUGGABLE comes from the manifest's debuggable
 * attribute.
 */
package com.selsarix.mitee

import android.content.pm.ApplicationInfo
import com.selsarix.mitee.user.UserGlobal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * What the app knows of itself: a debug build or not, its version and when it was installed.
 */
object AppInfo {

    val isDebug: Boolean
        get() = (UserGlobal.appContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

    fun versionName(): String = VersionUtils.getVersionName()

    fun versionCode(): Long = VersionUtils.getVersionCode()

    /**
     * The day this build was installed or last updated.
     */
    fun buildDate(): String {
        val context = UserGlobal.appContext
        val time = context.packageManager.getPackageInfo(context.packageName, 0).lastUpdateTime
        // lastUpdateTime is in milliseconds and is formatted in the device's time zone. Locale.US
        // keeps the digits ASCII whatever the device language.
        return SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(time))
    }

    /**
     * The server set this build publishes to ("release" unless switched).
     */
    fun publishMode(): String = UserGlobal.server
}
