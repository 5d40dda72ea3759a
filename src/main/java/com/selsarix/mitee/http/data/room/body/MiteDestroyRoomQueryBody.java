/*
 * Body for RoomHttpMethod.destroyMiteRoom; roomId is written to JSON as room_id.
 */
package com.selsarix.mitee.http.data.room.body;

import com.google.gson.annotations.SerializedName;

public class MiteDestroyRoomQueryBody {

    @SerializedName("room_id")
    public String roomId;

}
