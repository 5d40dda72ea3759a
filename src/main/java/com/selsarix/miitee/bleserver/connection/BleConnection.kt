/*
 * KeyEventDispatcher calls this handler; while it is null, keys are dropped.
 */
package com.selsarix.miitee.bleserver.connection

/**
 * Where the key codes that arrive over BLE go; the app sets the handler.
 */
object BleConnection {
    var keyEventHandler: ((Int) -> Unit)? = null
}
