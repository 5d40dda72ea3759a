/*
 * Makes a four-digit code on the first read and keeps it in code. createBleCode hands that code to
 * BleClient together with a connection when the device supports it, and the top-level functions
 * forward to the object.
 */
package com.selsarix.mitee.tv

import android.content.Context
import com.selsarix.miitee.bleserver.connection.ConnectStatusCallback
import com.selsarix.mitee.tv.ble.BleClient
import java.security.SecureRandom

/**
 * The BLE code the setup guide shows: four digits a phone finds the screen by, put into the BLE
 * advertisement where the device supports it. The screen's code is made on its first read, so
 * every reader (the guide, the captive-portal QR) gets the same one.
 */
object BleCodeHelper {
    private val random = SecureRandom()

    @Volatile
    private var code: String? = null

    @JvmStatic
    fun init(context: Context) {
        BleClient.connect(context, null)
    }

    @JvmStatic
    @Synchronized
    fun createBleCode(context: Context, supported: Boolean, listener: ConnectStatusCallback?): String {
        // Reads the existing code rather than making a new one, so repeated calls return the same
        // digits and only reconnect.
        val newCode = getBleCode()
        if (supported) {
            BleClient.connect(context, listener)
            BleClient.setDeviceCode(newCode)
        }
        return newCode
    }

    /**
     * Synchronized together with createBleCode, so two first reads cannot make two codes. Each
     * digit is 0–9 and leading zeros are kept, as in "0427".
     */
    @JvmStatic
    @Synchronized
    fun getBleCode(): String = code ?: (0 until 4).joinToString("") { random.nextInt(10).toString() }.also { code = it }

    @JvmStatic
    fun currentCode(): String = getBleCode()
}

fun initBleServer(context: Context) = BleCodeHelper.init(context)

fun generateBleCode(context: Context, supported: Boolean, listener: ConnectStatusCallback) =
    BleCodeHelper.createBleCode(context, supported, listener)

fun getBleCode() = BleCodeHelper.getBleCode()

fun setMiiteeId(miiteeId: String?) = BleClient.setMiiteeId(miiteeId)
