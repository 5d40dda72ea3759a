/*
 * Only enabling does anything: it adds the connection service with no status listener, replacing
 * any listener set before.
 */
package com.selsarix.mitee.tv.ble

import android.app.Activity

/**
 * Keeps the phone's BLE link to the screen up while a page shows the progress of what it sent.
 */
object BleHelper {
    fun setup(activity: Activity, enable: Boolean) {
        if (enable) BleClient.connect(activity, null)
    }
}
