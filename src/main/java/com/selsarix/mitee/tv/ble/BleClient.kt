/*
 * Holds one BLEServer for the app. init opens it and registers the advertising service. connect
 * opens it, making it if needed, and adds the connection service once; later calls only update the
 * status listener. The Miitee ID goes to both services, and the device code only to the connection
 * service. When a phone sends a network, WifiListener waits up to 30 seconds for a connectivity
 * broadcast showing that SSID, then reports connected or failed with code 2.
 */
package com.selsarix.mitee.tv.ble

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.util.Log
import com.selsarix.miitee.bleserver.base.BLEServer
import com.selsarix.miitee.bleserver.broadcaster.MiiteeBLEBroadcastService
import com.selsarix.miitee.bleserver.connection.BLEConnectionService
import com.selsarix.miitee.bleserver.connection.ConnectStatusCallback
import com.selsarix.mitee.http.utils.ThreadUtils
import com.selsarix.mitee.tv.MiteeTVApp
import com.selsarix.mitee.tv.guard.MiteeTVGuardBinder
import com.selsarix.mitee.tv.utils.bluetoothEnable

/**
 * The large screen's BLE server: the Miitee ID it advertises to phones nearby, and, while the
 * setup guide runs, the GATT service through which a phone gives it a Wi-Fi network and keys.
 */
object BleClient {
    private const val TAG = "MiteeBLE"
    private const val CONNECT_TIMEOUT_MS = 30_000L
    private const val TIMEOUT_CODE = 2

    private var server: BLEServer? = null
    private var broadcastService: MiiteeBLEBroadcastService? = null
    var connectionService: BLEConnectionService? = null
        private set

    /**
     * Opens the server and advertises the Miitee ID, where the device can advertise over BLE.
     */
    @Synchronized
    fun init() {
        // A second call does nothing, and so does any call with Bluetooth off. A server that
        // connect made first also stops init here, so broadcastService stays null and setMiiteeId
        // then reaches only the connection service.
        if (server != null || !bluetoothEnable) return
        server = BLEServer(MiteeTVApp.appContext).also {
            it.open()
            broadcastService = MiiteeBLEBroadcastService()
            it.registerService(broadcastService)
        }
    }

    /**
     * Adds the Wi-Fi setup service, telling listener how a connection goes.
     */
    @Synchronized
    fun connect(context: Context, listener: ConnectStatusCallback?) {
        val ble = server ?: BLEServer(context.applicationContext).also { server = it }
        ble.open()
        val service = connectionService ?: BLEConnectionService(context.applicationContext, WifiListener(context.applicationContext))
            .also {
                connectionService = it
                ble.registerService(it)
            }
        // Later calls only replace the listener. The service and its WifiListener are made once.
        service.setStatusChange(listener)
    }

    fun setDeviceCode(code: String) {
        connectionService?.setDeviceCode(code)
    }

    fun setMiiteeId(miiteeId: String?) {
        // A null or empty ID is ignored, so the ID set before stays.
        if (miiteeId.isNullOrEmpty()) return
        connectionService?.setMiiteeID(miiteeId)
        try {
            broadcastService?.setMiiteeID(miiteeId)
        } catch (e: NumberFormatException) {
            // An ID that the broadcast service rejects with NumberFormatException is only logged.
            // The connection service has already taken it.
            Log.d(TAG, "Miitee ID $miiteeId is not advertised : $e")
        }
    }

    /**
     * Watches the network after a phone sent one over BLE; the guard joins it where there is one.
     */
    private class WifiListener(private val context: Context) : BLEConnectionService.WifiConnectListener {
        private var receiver: BroadcastReceiver? = null
        private var timeout: Runnable? = null

        override fun onConnectWifi(ssid: String, callback: ConnectStatusCallback) {
            // Drops a receiver and timeout left from an earlier network first, so only the latest
            // SSID is watched.
            stopWatching()
            // Only when isExitGuard holds does the guard get the connectWifi request; the watch
            // below starts either way.
            if (BLEConnectionService.isExitGuard(context)) {
                MiteeTVGuardBinder.sendMap(mapOf("connectWifi" to ssid))
            }
            @Suppress("DEPRECATION")
            receiver = object : BroadcastReceiver() {
                override fun onReceive(c: Context?, intent: Intent?) {
                    val wifi = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
                    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    val info = cm.activeNetworkInfo
                    // WifiInfo reports the SSID in quotes, so they are trimmed first. For example,
                    // "\"Office\"" matches the ssid Office.
                    if (info?.isConnected == true && info.type == ConnectivityManager.TYPE_WIFI &&
                        wifi.connectionInfo?.ssid?.trim('"') == ssid
                    ) {
                        // Cancels the timeout as well, so it does not also report a failure.
                        stopWatching()
                        callback.onConnected(ssid)
                    }
                }
            }.also { context.registerReceiver(it, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)) }
            // If no matching broadcast comes within 30 seconds, the watch ends and the phone gets
            // code 2.
            timeout = Runnable {
                stopWatching()
                callback.onConnectFailed(ssid, TIMEOUT_CODE)
            }.also { ThreadUtils.postDelayed(CONNECT_TIMEOUT_MS, it) }
        }

        override fun disconnect() {
            MiteeTVGuardBinder.sendMap(mapOf("disconnectWifi" to ""))
        }

        private fun stopWatching() {
            receiver?.let { context.unregisterReceiver(it) }
            receiver = null
            timeout?.let { ThreadUtils.cancel(it) }
            timeout = null
        }
    }
}
