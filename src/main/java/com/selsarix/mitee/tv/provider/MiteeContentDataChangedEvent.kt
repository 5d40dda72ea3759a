/*
 * Holds the show code and QR code URL that are posted on the EventBus, and prints itself as JSON.
 */
package com.selsarix.mitee.tv.provider

import com.alibaba.fastjson.JSON
import java.io.Serializable

class MiteeContentDataChangedEvent : Serializable {
    var showCode: String? = null
    var qrCodeUrl: String? = null

    override fun toString(): String = JSON.toJSONString(this)
}
