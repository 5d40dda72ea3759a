/*
 * Serializable event carrying a group id and message text, printed as a JSON string by toString.
 */
package com.selsarix.miitee.data.im

import com.alibaba.fastjson.JSON
import java.io.Serializable

class MiteeIMMessageEvent : Serializable {
    var groupId: String? = null
    var msg: String? = null

    override fun toString(): String {
        return JSON.toJSONString(this)
    }
}
