/*
 * Answers connectivity questions from ConnectivityManager's active network: whether a network is
 * connected, its type, the Wi-Fi SSID and a local IP address. Every check goes through
 * activeNetwork. The @JvmStatic marks let Java call these as plain static methods.
 */
package com.selsarix.miitee.util.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import java.net.Inet4Address
import java.net.NetworkInterface
import java.util.Collections

/**
 * Network state of the device. The other network checks (NetworkUtils, NetworkUtils2,
 * NetworkUtils3, ContextUtils, DeviceTypeChecker.hasNetwork) hand on to this one.
 */
object NetworkUtil {

    private fun activeNetwork(context: Context): NetworkInfo? =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?)?.activeNetworkInfo

    @JvmStatic
    fun isConnected(context: Context?): Boolean =
        context != null && activeNetwork(context)?.isConnected == true

    @JvmStatic
    fun isAvailable(context: Context?): Boolean = isConnected(context)

    @JvmStatic
    fun isNetworkConnected(context: Context?): Boolean = isConnected(context)

    /**
     * The ConnectivityManager type of the active network: TYPE_MOBILE (0), TYPE_WIFI (1),
     * TYPE_ETHERNET (9) and so on; -1 with no connected network.
     */
    @JvmStatic
    fun getNetworkType(context: Context): Int {
        val info = activeNetwork(context)
        return if (info != null && info.isConnected) info.type else -1
    }

    @JvmStatic
    fun isWifiConnected(context: Context): Boolean = getNetworkType(context) == ConnectivityManager.TYPE_WIFI

    @JvmStatic
    fun isEthernet(context: Context): Boolean = getNetworkType(context) == ConnectivityManager.TYPE_ETHERNET

    /**
     * The SSID without its quotes; "" when Wi-Fi is not connected.
     */
    @JvmStatic
    fun getWifiName(context: Context): String {
        if (!isWifiConnected(context)) return ""
        // Taken from the application context so that the WifiManager does not hold on to an
        // activity.
        val wifi = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // removeSurrounding strips the quotes only when both ends carry one, so a quoted Home
        // becomes Home and an unquoted name stays as it is.
        return wifi.connectionInfo?.ssid?.removeSurrounding("\"") ?: ""
    }

    /**
     * The first address of an interface that is up and not loopback, IPv4 unless useIPv4 is false;
     * "" when there is none.
     */
    @JvmStatic
    fun getIpAddress(useIPv4: Boolean): String {
        try {
            for (nif in Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Interfaces that are down or loopback are skipped, and the first matching address
                // in enumeration order wins.
                if (!nif.isUp || nif.isLoopback) continue
                for (address in Collections.list(nif.inetAddresses)) {
                    if (!address.isLoopbackAddress && (address is Inet4Address) == useIPv4) {
                        return address.hostAddress ?: ""
                    }
                }
            }
        } catch (e: Exception) {
            // Any failure while listing interfaces is printed, and the call returns "".
            e.printStackTrace()
        }
        return ""
    }
}
