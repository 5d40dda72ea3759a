/*
 * Reads hardware addresses three ways: the eth0 interface, a shared utility, and WifiManager's
 * connection info. Each gives an empty string when it has none.
 */
package com.selsarix.mitee.tv.did

import android.content.Context
import android.net.wifi.WifiManager
import java.net.NetworkInterface

/**
 * The device's hardware addresses, as the backdoor shows them.
 */
object DeviceIdHelper {

    /** The wired interface's address, "" without one. */
    fun getMacNetwork(): String = try {
        // Each byte becomes two upper-case hex digits, joined by colons. An exception also gives
        // an empty string.
        NetworkInterface.getByName("eth0")?.hardwareAddress?.joinToString(":") { "%02X".format(it) } ?: ""
    } catch (e: Exception) {
        ""
    }

    fun getMacAddress(): String = com.selsarix.mitee.tv.utils.getMacAddress()

    @Suppress("DEPRECATION")
    fun getMacWifiMgr(context: Context): String =
        (context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager).connectionInfo?.macAddress ?: ""
}
