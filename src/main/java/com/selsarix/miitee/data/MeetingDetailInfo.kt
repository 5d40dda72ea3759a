/*
 * Holds the details of one meeting and moves them between components, either by Java serialization
 * or as an Android Parcel. The Parcel constructor reads eleven strings in the same order that
 * writeToParcel writes them, and CREATOR rebuilds instances from that stream. isCreator and
 * extraObject are never written to the Parcel, so after a round trip they come back as false and
 * null. toString renders the object as JSON through fastjson.
 */
package com.selsarix.miitee.data

import android.os.Parcel
import android.os.Parcelable

import com.alibaba.fastjson.JSON

import java.io.Serializable

import org.json.JSONObject

class MeetingDetailInfo() : Serializable, Parcelable {
    var roomCode: String?=null // 会议编号
    var groupId: String?=null // 对应的群组id
    var activityGroupId: String?=null // 对应的创建群名称id
    var roomId: String?=null // trtc 房间号
    var topic: String?=null // 会议标题
    var creator: String?=null // 创建人
    var createTime: String?=null // 创建时间
    var isCreator: Boolean = false // 是否是会议创建人
    var extra: String?=null
    @Transient
    var extraObject: JSONObject? = null
    var createUid: String?=null // 创建成员 uid
    var createDid: String?=null // 创建成员 did
    var rtcRoomId: String?=null // the activity's TRTC room, for the usage reports

    /**
     * Fills every string except extra and rtcRoomId, and leaves isCreator false; callers must set
     * those afterwards.
     */
    constructor(roomCode: String?, groupId: String?, activityGroupId: String?, roomId: String?, topic: String?, creator: String?, createTime: String?, createUid: String?, createDid: String?) : this() {
        this.roomCode = roomCode
        this.groupId = groupId
        this.activityGroupId = activityGroupId
        this.roomId = roomId
        this.topic = topic
        this.creator = creator
        this.createTime = createTime
        this.createUid = createUid
        this.createDid = createDid
    }

    /**
     * Read order must mirror writeToParcel exactly, because a skipped or swapped read shifts every
     * later string into the wrong field; isCreator is not read, so it stays false.
     */
    constructor(parcel: Parcel) : this() {
        roomCode = parcel.readString()
        groupId = parcel.readString()
        activityGroupId = parcel.readString()
        roomId = parcel.readString()
        topic = parcel.readString()
        creator = parcel.readString()
        createTime = parcel.readString()
        extra = parcel.readString()
        createUid = parcel.readString()
        createDid = parcel.readString()
        rtcRoomId = parcel.readString()
    }

    override fun toString(): String {
        return JSON.toJSONString(this);
    }

    /**
     * Eleven strings in fixed order. Adding a field means adding it at the same position in the
     * Parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(roomCode)
        parcel.writeString(groupId)
        parcel.writeString(activityGroupId)
        parcel.writeString(roomId)
        parcel.writeString(topic)
        parcel.writeString(creator)
        parcel.writeString(createTime)
        parcel.writeString(extra)
        parcel.writeString(createUid)
        parcel.writeString(createDid)
        parcel.writeString(rtcRoomId)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so that Android finds it as the class's Parcelable creator.
     */
    companion object CREATOR : Parcelable.Creator<MeetingDetailInfo> {
        override fun createFromParcel(parcel: Parcel): MeetingDetailInfo {
            return MeetingDetailInfo(parcel)
        }

        override fun newArray(size: Int): Array<MeetingDetailInfo?> {
            return arrayOfNulls(size)
        }
    }
}
