/*
 * Body for joinMiteRoomByPhone; invite_type stays 0 unless it is set.
 */
package com.selsarix.mitee.http.data.room.body;

public class MiteJoinRoomByPhoneQueryBody {

    public String room_id;

    public String mobile;

    public int invite_type;

}
