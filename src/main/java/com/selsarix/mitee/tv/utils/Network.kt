/*
 * Logs the device IP address from a background coroutine under the tag MiteeNet.
 */
package com.selsarix.mitee.tv.utils

import android.util.Log
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

fun printIpAddress() {
    GlobalScope.launch {
        Log.d("MiteeNet", "ip address: ${NetworkUtils3.getIpAddress(true)}")
    }
}
