/*
 * Serializable request body naming a room by its room_id.
 */
package com.selsarix.mitee.http.data.room;

import java.io.Serializable;

public class RoomQueryBody implements Serializable {
    public String room_id;
}
