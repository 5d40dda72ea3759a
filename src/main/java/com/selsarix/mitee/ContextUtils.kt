/*
 * Network checks that forward to NetworkUtil. isNetworkConnected, isNetConnected and isReady are
 * the same check, as are isEthernet and isWiredConnected. The nullable-context methods pass a null
 * straight on to NetworkUtil.
 */
package com.selsarix.mitee

import android.content.Context
import android.net.wifi.WifiManager
import com.selsarix.miitee.util.network.NetworkUtil

object ContextUtils {
    fun isNetworkConnected(context: Context?): Boolean = NetworkUtil.isConnected(context)

    fun isNetConnected(context: Context?): Boolean = NetworkUtil.isConnected(context)

    fun isReady(context: Context?): Boolean = NetworkUtil.isConnected(context)

    fun isWifiConnected(context: Context): Boolean = NetworkUtil.isWifiConnected(context)

    fun isEthernet(context: Context): Boolean = NetworkUtil.isEthernet(context)

    fun isWiredConnected(context: Context): Boolean = NetworkUtil.isEthernet(context)

    fun getWifiName(context: Context): String = NetworkUtil.getWifiName(context)

    fun getIpAddress(context: Context): String = NetworkUtil.getIpAddress(true)

    /**
     * The address Wi-Fi was given, in dotted form; "0.0.0.0" while Wi-Fi has none.
     */
    fun getWifiIp(context: Context): String {
        // WifiManager gives the IPv4 address as an int with the first octet in the low byte; with
        // no connection info it is 0.
        val ip = (context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager).connectionInfo?.ipAddress ?: 0
        return "${ip and 0xff}.${ip shr 8 and 0xff}.${ip shr 16 and 0xff}.${ip shr 24 and 0xff}"
    }
}
