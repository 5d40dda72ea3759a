/*
 * Serializable carrier of a nullable guideCode, alongside three named codes, 1 to 3.
 */
package com.selsarix.mitee.tv.data

import java.io.Serializable

class GuideData : Serializable {
  companion object {
    const val SETTING_DEVICE_START = 1
    const val SETTING_DEVICE_END = 2
    const val SETTING_APP_UPDATE = 3
  }

  var guideCode: Int? = null
}
