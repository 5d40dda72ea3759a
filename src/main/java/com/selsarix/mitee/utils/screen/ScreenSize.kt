/*
 * Hands the width and height requests to ScreenUtils with UserGlobal's application context on each
 * call.
 */
package com.selsarix.mitee.utils.screen

import com.selsarix.miitee.util.ScreenUtils
import com.selsarix.mitee.user.UserGlobal

/**
 * The screen of the application context, for callers that have no context of their own.
 */
object ScreenSize {
    fun getWidth(): Int = ScreenUtils.getScreenWidth(UserGlobal.appContext)

    fun getHeight(): Int = ScreenUtils.getScreenHeight(UserGlobal.appContext)
}
