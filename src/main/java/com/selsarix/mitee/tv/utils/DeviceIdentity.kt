/*
 * Derives an id from the device's build strings and serial, hashed into the two halves of a UUID.
 * getDeviceId and getLocalDid give the same value.
 */
package com.selsarix.mitee.tv.utils

import android.os.Build
import java.util.UUID

/**
 * The device's id: a UUID made from its build properties, the same on every start and install of
 * one device model and serial.
 */
object DeviceIdentity {

    @Suppress("DEPRECATION")
    fun getUniquePsuedoID(): String {
        // Only the lengths count, one digit each: a BOARD of seven characters adds "7", and one of
        // seventeen also adds "7".
        val devId = "35" + Build.BOARD.length % 10 + Build.BRAND.length % 10 + Build.DEVICE.length % 10 +
                Build.MANUFACTURER.length % 10 + Build.MODEL.length % 10 + Build.PRODUCT.length % 10
        val serial = try {
            Build.getSerial()
        } catch (e: Exception) {
            Build.SERIAL ?: "serial"
        }
        return UUID(devId.hashCode().toLong(), serial.hashCode().toLong()).toString()
    }

    fun getDeviceId(): String = getUniquePsuedoID()

    fun getLocalDid(): String = getUniquePsuedoID()
}
