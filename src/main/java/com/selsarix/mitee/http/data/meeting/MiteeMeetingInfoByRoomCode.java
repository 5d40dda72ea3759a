/*
 * Gson-mapped meeting details fetched by room code: the creator's uid, the meeting id, and
 * room_info with the same room fields as the create response. Its Props has no room id, and
 * Func.id is an int, so a JSON id that is not a number makes Gson fail to parse this type.
 */
package com.selsarix.mitee.http.data.meeting;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MiteeMeetingInfoByRoomCode implements Serializable {
    public static class Props {
        public String name;
        @SerializedName("group_id")
        public String groupId;
        public String type;
    }

    public static class Func {
        public int id;
        public String desc;
        public Props props;
    }

    public static class RoomInfo {
        @SerializedName("room_type")
        public int roomType;
        public int status;
        @SerializedName("room_code")
        public String roomCode;
        @SerializedName("room_id")
        public String roomId;
        @SerializedName("create_time")
        public String createTime;
        @SerializedName("room_token")
        public String roomToken;

        public Func[] funcs;
    }

    @SerializedName("creator_uid")
    public String creatorUid;
    @SerializedName("meeting_id")
    public String meetingId;

    @SerializedName("room_info")
    public RoomInfo roomInfo;
}
