/*
 * Reads the application context and the IM app id from UserGlobal; context and get are other names
 * for them.
 */
package com.selsarix.mitee.user

import android.content.Context

/**
 * The application context and SDK app id, both held by UserGlobal, which the Application sets.
 */
object AppContextProvider {
    val appContext: Context
        get() = UserGlobal.appContext

    val context: Context
        get() = UserGlobal.appContext

    fun getSdkAppId(): Int = UserGlobal.getImAppId()

    fun get(): Int = getSdkAppId()
}
