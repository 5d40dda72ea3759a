/*
 * Gson-mapped result of creating a meeting. room_info holds the room's type, status, code, id,
 * creation time, token and funcs, and each func carries props with a name, room id, group id and
 * type. SerializedName maps the snake_case JSON keys onto camelCase fields, and extra is typed
 * Object, so Gson fills it with a generic map, list or primitive.
 */
package com.selsarix.mitee.http.data.meeting;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MiteeMeetingCreate implements Serializable {
    public static class Props {
        public String name;

        @SerializedName("room_id")
        public String roomId;
        @SerializedName("group_id")
        public String groupId;
        public String type;
    }

    public static class Func {
        public String id;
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

        /**
         * Func.id here is a String, unlike the int id in the room-code lookup response.
         */
        public Func[] funcs;
    }

    public Object extra;
    @SerializedName("room_info")
    public RoomInfo roomInfo;
}
