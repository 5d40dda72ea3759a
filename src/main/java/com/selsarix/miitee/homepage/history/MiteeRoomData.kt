/*
 * Serializable holders for a room's identifying, status and creation fields, with a nested
 * Serializable class for extra details; every field is mutable and starts as null or zero.
 */
package com.selsarix.miitee.homepage.history

import java.io.Serializable

class MiteeRoomData : Serializable {
    var room_id: String? = null
    var room_code: String? = null
    var status: Int = 0
    var room_type: Int = 0
    var create_time: String? = null
    var creator_uid: String? = null

    class MiteeRoomDataExtra : Serializable {
        var file_count: Int = 0
        var creator_name: String? = null
        var topic: String? = null
        var duration: Long = 0
    }
}
