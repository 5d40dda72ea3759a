package com.selsarix.miitee.listener

import android.util.Log

/**
 * The default handling of the cloud's callbacks, which a listener calls before its own.
 */
object CloudListenerCallbacks {

    @JvmStatic
    fun notifySpeedTestResult(listener: Any, result: Any?) {
        Log.d("MiteeCloud", "speed test result for $listener: $result")
    }
}
