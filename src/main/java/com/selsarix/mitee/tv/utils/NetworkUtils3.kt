/*
 * Connection state for the application context and the device's IP address, both from NetworkUtil.
 */
package com.selsarix.mitee.tv.utils

import com.selsarix.miitee.util.network.NetworkUtil
import com.selsarix.mitee.user.UserGlobal

object NetworkUtils3 {
    fun isConnected(): Boolean = NetworkUtil.isConnected(UserGlobal.appContext)

    fun getIpAddress(useIPv4: Boolean): String = NetworkUtil.getIpAddress(useIPv4)
}
