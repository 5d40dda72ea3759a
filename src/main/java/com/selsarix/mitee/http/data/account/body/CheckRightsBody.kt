/*
 * Request body for a rights check: a named check point plus a generic extra payload, which Extra
 * and RoomInfo shape as a room id.
 */
package com.selsarix.mitee.http.data.account.body

import com.alibaba.fastjson.JSON
import java.io.Serializable

class CheckRightsBody<T> : Serializable {
    var check_point: String? = null
    var extra: T? = null

    override fun toString(): String {
        return JSON.toJSONString(this)
    }

    class Extra : Serializable {
        var room_info: RoomInfo? = null
    }

    class RoomInfo : Serializable {
        var room_id: String? = null
    }

    companion object {
        const val RIGHTS_FAILURE: Int = 471020

        /**
         * Check point names meant for check_point, each string equal to its constant name.
         */
        const val OnBeforeJoinRoom: String = "OnBeforeJoinRoom"
        const val OnBeforeSubVideo: String = "OnBeforeSubVideo"
        const val OnOpenScreenAudio: String = "OnOpenScreenAudio"
        const val OnStartWhiteboard: String = "OnStartWhiteboard"
    }
}
