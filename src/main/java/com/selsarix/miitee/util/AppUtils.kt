/*
 * Checks whether a package is installed by asking PackageManager for it. NameNotFoundException
 * gives false, and any other exception propagates.
 */
package com.selsarix.miitee.util

import android.content.Context
import android.content.pm.PackageManager

object AppUtils {
    fun checkAppInstalled(context: Context, packageName: String) = try {
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
