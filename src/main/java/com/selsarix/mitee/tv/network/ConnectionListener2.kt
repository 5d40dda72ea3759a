/*
 * Both callbacks are empty here, so a subclass needs to override neither.
 */
package com.selsarix.mitee.tv.network

/**
 * A ConnectionListener for screens that override only what they need.
 */
abstract class ConnectionListener2 : ConnectionListener {
    override fun onConnected(ethernet: Boolean) {
    }

    override fun onDisconnected() {
    }
}
