/*
 * Volatile so that a change made on one thread is seen at once by the others.
 */
package com.selsarix.mitee.tv.ble

/**
 * Whether the BLE setup guide is on screen.
 */
object BleState {
    @Volatile
    var isActive = false
}
