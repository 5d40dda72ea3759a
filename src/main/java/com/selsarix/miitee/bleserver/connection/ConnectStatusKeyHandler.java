/*
 * Sends a status key code on to KeyEventDispatcher, the same path that BLE key events take.
 */
package com.selsarix.miitee.bleserver.connection;

/**
 * Key codes that come back with a Wi-Fi connection's status are keys like the BLE key events.
 */
class ConnectStatusKeyHandler {
    static void onKeyCode(ConnectStatusCallback callback, int code) {
        KeyEventDispatcher.dispatch(code);
    }
}
