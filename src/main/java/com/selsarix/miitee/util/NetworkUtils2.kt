/*
 * Gives three names to the same NetworkUtil.isConnected check, so connected, available and
 * network-connected never differ here.
 */
package com.selsarix.miitee.util

import android.content.Context
import com.selsarix.miitee.util.network.NetworkUtil

object NetworkUtils2 {
    fun isNetworkConnected(context: Context?): Boolean = NetworkUtil.isConnected(context)

    fun isNetworkAvailable(context: Context?): Boolean = NetworkUtil.isConnected(context)

    fun isConnected(context: Context?): Boolean = NetworkUtil.isConnected(context)
}
