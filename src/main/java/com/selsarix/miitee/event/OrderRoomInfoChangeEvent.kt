/*
 * Serializable event carrying an optional MiteeRoom that stays null until set.
 */
package com.selsarix.miitee.event

import com.selsarix.mitee.http.data.room.MiteeRoom

import java.io.Serializable

class OrderRoomInfoChangeEvent : Serializable {
    var miteeRomm: MiteeRoom? = null
}
