/*
 * Asks the package manager about another package: whether it is installed, its shown label, and
 * starting it at its launcher entry through AppLauncher.
 */
package com.selsarix.mitee.tv.utils

import android.content.Context
import android.content.pm.PackageManager

object AppUtils {

    fun isAppInstalled(context: Context, pkg: String): Boolean = try {
        // A missing package throws NameNotFoundException, which becomes false.
        context.packageManager.getPackageInfo(pkg, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    /**
     * defaultLabel when the app is not installed.
     */
    fun getAppLabel(context: Context, pkg: String, defaultLabel: String): String = try {
        val pm = context.packageManager
        pm.getApplicationInfo(pkg, 0).loadLabel(pm).toString()
    } catch (e: PackageManager.NameNotFoundException) {
        defaultLabel
    }

    fun launchApp(context: Context, pkg: String): Boolean = AppLauncher.launchApp(context, pkg, null, null)
}
