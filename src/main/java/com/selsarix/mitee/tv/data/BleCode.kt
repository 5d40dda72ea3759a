/*
 * Serializable holder for a single nullable BLE code string.
 */
package com.selsarix.mitee.tv.data

import java.io.Serializable

class BleCode : Serializable {
  var bleCode: String? = null
}
