package com.selsarix.mitee

import android.content.Context
import android.content.pm.PackageInfo
import com.selsarix.mitee.user.UserGlobal
import java.lang.ref.WeakReference

/**
 * The app's version. Screens attach themselves while resumed so that the version is read through
 * the screen on show; otherwise through the application context. A name set by the start wins
 * over the package's.
 */
object VersionUtils {
    private var appVersionName: String? = null
    private var attached: WeakReference<Context>? = null

    fun setAppVersionName(versionName: String?) {
        appVersionName = versionName
    }

    private fun packageInfo(context: Context? = attached?.get()): PackageInfo {
        val ctx = context ?: UserGlobal.appContext
        return ctx.packageManager.getPackageInfo(ctx.packageName, 0)
    }

    fun getVersionName(): String = appVersionName ?: packageInfo().versionName ?: ""

    fun getVersion(): String = getVersionName()

    @Suppress("DEPRECATION")
    fun getVersionCode(context: Context? = null): Long = packageInfo(context).versionCode.toLong()

    fun attach(context: Context) {
        attached = WeakReference(context)
    }

    fun detach() {
        attached = null
    }

    fun init(context: Context) = attach(context)

    fun release() = detach()

    fun onResume(context: Context) = attach(context)

    fun onPause() = detach()

    fun onActivityResume(context: Context) = attach(context)

    fun onActivityPause() = detach()
}
