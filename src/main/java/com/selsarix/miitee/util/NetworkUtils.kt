/*
 * Forwards connectivity checks to NetworkUtil; isConnected accepts a null context, while
 * isWifiConnected does not.
 */
package com.selsarix.miitee.util

import android.content.Context
import com.selsarix.miitee.util.network.NetworkUtil

object NetworkUtils {
    fun isConnected(context: Context?): Boolean = NetworkUtil.isConnected(context)

    fun isWifiConnected(context: Context): Boolean = NetworkUtil.isWifiConnected(context)
}
