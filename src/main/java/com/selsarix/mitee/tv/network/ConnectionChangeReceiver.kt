/*
 * Turns system connectivity broadcasts into calls on ConnectionObservable. A CONNECTIVITY_ACTION
 * intent whose NetworkInfo is both CONNECTED and available reports connected, with an Ethernet
 * flag; every other state reports disconnected.
 */
package com.selsarix.mitee.tv.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.util.Log

class ConnectionChangeReceiver : BroadcastReceiver() {

    private val logTag = "unNet"

    override fun onReceive(context: Context?, intent: Intent) {
        Log.d(logTag, "receive broadcast: ${intent.action}")
        // Any other action is only logged and nothing is forwarded.
        if (ConnectivityManager.CONNECTIVITY_ACTION == intent.action) {
            val networkInfo: NetworkInfo? =
                intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO)
            // If the intent has no NetworkInfo extra, this is null and no listener is notified.
            networkInfo?.let {
                if (NetworkInfo.State.CONNECTED == it.state && it.isAvailable) {
                    Log.d(logTag, "network: ${networkTypeName(it.type)} connected")
                    // The flag is true only for TYPE_ETHERNET, so Wi-Fi or mobile report connected
                    // with false.
                    ConnectionObservable.notifyConnectionChanged(true, it.type == ConnectivityManager.TYPE_ETHERNET)
                } else {
                    Log.d(logTag, "network: ${networkTypeName(it.type)} disconnected")
                    // A disconnect always passes false for Ethernet, whatever type dropped.
                    ConnectionObservable.notifyConnectionChanged(false,false)
                }
            }
        }
    }

    /**
     * Used only for log text; an unknown type gives an empty name.
     */
    private fun networkTypeName(type: Int) = when (type) {
        ConnectivityManager.TYPE_ETHERNET -> "eth"
        ConnectivityManager.TYPE_WIFI -> "WIFI"
        ConnectivityManager.TYPE_MOBILE -> "mobile"
        else -> ""
    }
}
