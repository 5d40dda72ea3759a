/*
 * Converts the version code from com.selsarix.mitee.VersionUtils to text, and compares the running
 * API level.
 */
package com.selsarix.mitee.http.utils

import android.content.Context
import android.os.Build

object VersionUtils {
    /**
     * The app's version code, as text.
     */
    @JvmStatic
    fun getVersionCode(context: Context): String = com.selsarix.mitee.VersionUtils.getVersionCode(context).toString()

    /**
     * Android 7 (API 24) or later; the app installs from API 23.
     */
    @JvmStatic
    fun isSupported(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
}
