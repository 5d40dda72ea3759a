/*
 * room_id is the only field, so the room is the call's whole input.
 */
package com.selsarix.mitee.http.data.room.body;

/**
 * Body for joining a room's activity. Field names double as JSON keys.
 */
public class MiteJoinRoomIDQueryBody {
    public String room_id;
}
