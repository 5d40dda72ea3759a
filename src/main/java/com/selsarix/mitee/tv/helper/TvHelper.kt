/*
 * Registration happens in the constructor, on the application context, so each TvHelper made adds
 * a receiver that lives as long as the app.
 */
package com.selsarix.mitee.tv.helper

import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import com.selsarix.mitee.tv.network.ConnectionChangeReceiver

/**
 * Keeps the large screen told of network changes for the app's life: connectivity broadcasts reach
 * ConnectionChangeReceiver, which hands them to ConnectionObservable.
 */
class TvHelper(context: Context) {
    init {
        @Suppress("DEPRECATION")
        context.applicationContext.registerReceiver(
            ConnectionChangeReceiver(), IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        )
    }
}
