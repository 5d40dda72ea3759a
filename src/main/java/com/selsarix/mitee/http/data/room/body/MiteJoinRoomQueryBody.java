/*
 * Body for RoomHttpMethod.joinMiteRoom, holding room_id plus room_code under these names.
 */
package com.selsarix.mitee.http.data.room.body;

public class MiteJoinRoomQueryBody {

    public String room_id;

    public String room_code;

}
