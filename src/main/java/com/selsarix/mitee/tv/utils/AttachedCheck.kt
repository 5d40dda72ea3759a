/*
 * A single shared instance writes boolean flags into SpUtil's default file through the application
 * context, and the write is applied in the background.
 */
package com.selsarix.mitee.tv.utils

import com.selsarix.mitee.user.UserGlobal
import com.selsarix.mitee.user.utils.SpUtil

/**
 * Flags the large screen keeps across starts.
 */
class AttachedCheck private constructor() {

    fun putBoolean(key: String, value: Boolean) = SpUtil.putBoolean(UserGlobal.appContext, key, value)

    companion object {
        private val instance = AttachedCheck()

        @JvmStatic
        fun getInstance(): AttachedCheck = instance
    }
}
