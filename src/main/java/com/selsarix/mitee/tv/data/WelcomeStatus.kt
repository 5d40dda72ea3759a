/*
 * Serializable welcome-screen state printed as JSON by toString; its companion names three status
 * stages, initial, pre-pushed and pushed, as 1, 2 and 3.
 */
package com.selsarix.mitee.tv.data

import com.alibaba.fastjson.JSON
import java.io.Serializable

class WelcomeStatus : Serializable {
  companion object {
    //初始化状态
    const val INIT = 1

    //已被预推送状态
    const val PRE_PUSH = 2

    //已被推送状态
    const val PUSH = 3
  }

  var changeUid: String? = null
  var status: Int? = null
  var welcomePic: String? = null
  var welcomeWebUrl: String? = null
  var showCode: String? = null

  override fun toString(): String {
    return JSON.toJSONString(this)
  }
}
