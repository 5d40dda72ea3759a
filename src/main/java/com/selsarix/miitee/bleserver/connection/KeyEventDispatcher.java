/*
 * Reads BleConnection's handler on every call, so a handler that is set or cleared later takes
 * effect from the next key; when none is set, the key is only logged.
 */
package com.selsarix.miitee.bleserver.connection;

import android.util.Log;

import kotlin.jvm.functions.Function1;

/**
 * Hands a key code the phone wrote over BLE to the handler the app set (BleConnection).
 */
class KeyEventDispatcher {
    static void dispatch(int keyCode) {
        Function1<Integer, kotlin.Unit> handler = BleConnection.INSTANCE.getKeyEventHandler();
        Log.d("MiteeBLE", "dispatch key " + keyCode + " to " + handler);
        if (handler != null) {
            handler.invoke(keyCode);
        }
    }
}
