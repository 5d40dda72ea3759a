/*
 * Reads connectivity through NetworkUtil and keeps one flag in SpUtil's default file. isFirstBoot
 * stays true until startAutoConnect stores the flag, after which Wi-Fi is asked to reconnect.
 */
package com.selsarix.mitee.tv.utils

import android.content.Context
import android.net.wifi.WifiManager
import com.selsarix.miitee.util.network.NetworkUtil
import com.selsarix.mitee.user.utils.SpUtil

/**
 * Network setup of the large screen. The device counts as on its first boot until the setup guide
 * hands over to auto-connect.
 */
object NetworkUtils2 {
    private const val KEY_AUTO_CONNECT = "net_auto_connect"

    fun isAvailable(context: Context): Boolean = NetworkUtil.isConnected(context)

    fun isNetworkAvailable(context: Context): Boolean = NetworkUtil.isConnected(context)

    fun isFirstBoot(context: Context): Boolean = !SpUtil.getBoolean(context, KEY_AUTO_CONNECT, false)

    fun startAutoConnect(context: Context) {
        // Stored before connecting, so the device leaves first boot even if no network is joined.
        SpUtil.putBoolean(context, KEY_AUTO_CONNECT, true)
        connect(context)
    }

    /**
     * Asks Wi-Fi to join its saved networks again.
     */
    fun connect(context: Context) {
        (context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?)?.reconnect()
    }
}
