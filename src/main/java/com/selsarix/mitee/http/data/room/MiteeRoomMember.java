package com.selsarix.mitee.http.data.room;

import java.io.Serializable;

/**
 * A member of a room or activity. Field names double as JSON keys. type, memberType, memberNumber,
 * title and xBindedScreenSize are set on the client for the member lists.
 */
public class MiteeRoomMember implements Serializable {
    public int id;
    public String uid;
    public String nickname;
    public String avatar;
    public int platform;
    public String did;
    public String im_uid;
    public String rtc_uid;
    public String room_id;
    public int role;
    public int call_status;
    public int status;
    public boolean is_screen;
    public String meta_info;
    public int type;
    public int memberType;
    public int memberNumber;
    public String title;
    public int xBindedScreenSize;
}
