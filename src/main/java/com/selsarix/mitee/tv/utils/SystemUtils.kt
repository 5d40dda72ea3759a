/*
 * Tests the FLAG_SYSTEM bit of this app's own application info, read from the application context.
 */
package com.selsarix.mitee.tv.utils

import android.content.pm.ApplicationInfo
import com.selsarix.mitee.user.UserGlobal

object SystemUtils {
    /**
     * This app is installed as part of the system image.
     */
    fun isSystemApp(): Boolean = (UserGlobal.appContext.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0
}
