package com.selsarix.miitee.ble

/**
 * Reads the values the large screen puts into its BLE advertisement.
 */
object ByteUtils {
    /**
     * The little-endian int of the four bytes from offset, as MiiteeBLEBroadcastService writes it.
     */
    fun readValue(bytes: ByteArray, offset: Int): Int =
        (0..3).fold(0) { value, i -> value or ((bytes[offset + i].toInt() and 0xFF) shl (8 * i)) }
}
