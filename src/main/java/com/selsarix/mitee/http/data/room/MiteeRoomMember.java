/*
 * Carries one member between the server's JSON, Java serialization and Android Parcels. A Parcel
 * has no field names, so the Parcel constructor and writeToParcel must list the fields in the same
 * order and with the same types. safeGetMetaInfo turns the raw meta_info text into a
 * DeviceMetaInfo on demand and does not keep the result.
 */
package com.selsarix.mitee.http.data.room;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A member of a room or activity. Field names double as JSON keys. type, memberType, memberNumber,
 * title and xBindedScreenSize are set on the client for the member lists.
 */
public class MiteeRoomMember implements Serializable, Parcelable {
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

    public MiteeRoomMember() {
    }

    /**
     * meta_info as parsed, or null when it is missing or not JSON.
     */
    public DeviceMetaInfo safeGetMetaInfo() {
        try {
            // Parses afresh on every call; nothing is cached on the member.
            return com.alibaba.fastjson.JSON.parseObject(meta_info, DeviceMetaInfo.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected MiteeRoomMember(Parcel in) {
        id = in.readInt();
        uid = in.readString();
        nickname = in.readString();
        avatar = in.readString();
        platform = in.readInt();
        did = in.readString();
        im_uid = in.readString();
        rtc_uid = in.readString();
        room_id = in.readString();
        role = in.readInt();
        call_status = in.readInt();
        status = in.readInt();
        // The boolean travels as one byte, 1 for true and 0 for false, matching writeToParcel.
        is_screen = in.readByte() != 0;
        meta_info = in.readString();
        // The client-side list fields travel too, so a parcelled copy keeps the values the member
        // lists set.
        type = in.readInt();
        memberType = in.readInt();
        memberNumber = in.readInt();
        title = in.readString();
        xBindedScreenSize = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new field must go at the same position here and in the Parcel constructor; a mismatch
        // shifts every later read.
        dest.writeInt(id);
        dest.writeString(uid);
        dest.writeString(nickname);
        dest.writeString(avatar);
        dest.writeInt(platform);
        dest.writeString(did);
        dest.writeString(im_uid);
        dest.writeString(rtc_uid);
        dest.writeString(room_id);
        dest.writeInt(role);
        dest.writeInt(call_status);
        dest.writeInt(status);
        dest.writeByte((byte) (is_screen ? 1 : 0));
        dest.writeString(meta_info);
        dest.writeInt(type);
        dest.writeInt(memberType);
        dest.writeInt(memberNumber);
        dest.writeString(title);
        dest.writeInt(xBindedScreenSize);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Android finds this field by name to rebuild instances from a Parcel, so it must stay public
     * static and be named CREATOR.
     */
    public static final Creator<MiteeRoomMember> CREATOR = new Creator<MiteeRoomMember>() {
        @Override
        public MiteeRoomMember createFromParcel(Parcel in) {
            return new MiteeRoomMember(in);
        }

        @Override
        public MiteeRoomMember[] newArray(int size) {
            return new MiteeRoomMember[size];
        }
    };
}
