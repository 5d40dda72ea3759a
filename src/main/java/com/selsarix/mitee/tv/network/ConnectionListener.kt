/*
 * onDisconnected has an empty default, so a listener need implement only onConnected.
 * OneShotListener is a marker with no methods of its own.
 */
package com.selsarix.mitee.tv.network

/**
 * Told by ConnectionObservable when the network comes up (ethernet or not) or goes down.
 */
interface ConnectionListener {
    fun onConnected(ethernet: Boolean)

    fun onDisconnected() {
    }

    /**
     * Dropped by ConnectionObservable after its first onConnected.
     */
    interface OneShotListener : ConnectionListener
}
