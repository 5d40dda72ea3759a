/*
 * The Gson annotation renames roomType to room_type on the wire; extra goes out as a flat object
 * of string values.
 */
package com.selsarix.mitee.http.data.room.body;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Body for creating a room: its type and the extra fields such as topic and creator_name.
 */
public class MiteRoomQueryBody {
    @SerializedName("room_type")
    public int roomType;
    public Map<String, String> extra;
}
