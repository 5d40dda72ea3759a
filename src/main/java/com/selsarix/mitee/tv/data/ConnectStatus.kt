/*
 * Serializable, all-nullable snapshot of a connection attempt, printed as JSON by toString through
 * fastjson; the companion holds status codes failure -1, in progress 1 and success 2, plus four
 * durations in milliseconds.
 */
package com.selsarix.mitee.tv.data

import com.alibaba.fastjson.JSON
import java.io.Serializable

class ConnectStatus : Serializable {
  var status: Int? = null
  var errorCode: Int? = null
  var bleCode: String? = null
  var ssid: String? = null
  var progress: Int? = null

  override fun toString(): String {
    return JSON.toJSONString(this)
  }

  companion object {
    const val CONNECT_FAILURE = -1
    const val CONNECT_ING = 1
    const val CONNECT_SUCCESS = 2
    const val FIVE_SECONDS = 5000L
    const val TWENTY_SECONDS = 20000L
    const val ONE_MINUTE = 60000L
    const val TWO_MINUTE = 120000L
  }
}
