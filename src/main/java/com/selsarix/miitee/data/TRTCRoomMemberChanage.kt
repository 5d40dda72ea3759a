/*
 * Carries a subKey and a content string between components, through Java serialization or a
 * Parcel, and prints them as fastjson JSON.
 */
package com.selsarix.miitee.data

import android.os.Parcel
import android.os.Parcelable

import com.alibaba.fastjson.JSON

import java.io.Serializable

class TRTCRoomMemberChanage() : Serializable, Parcelable {
    var subKey: String? = null
    var content: String? = null

    constructor(subKey: String?,content: String?) : this() {
        this.subKey = subKey
        this.content = content
    }

    /**
     * Must read the two strings in the order writeToParcel writes them (subKey, then content), or
     * the values swap.
     */
    constructor(parcel: Parcel) : this() {
        subKey = parcel.readString()
        content = parcel.readString()
    }

    override fun toString(): String {
        return JSON.toJSONString(this);
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(subKey)
        parcel.writeString(content)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TRTCRoomMemberChanage> {
        override fun createFromParcel(parcel: Parcel): TRTCRoomMemberChanage {
            return TRTCRoomMemberChanage(parcel)
        }

        override fun newArray(size: Int): Array<TRTCRoomMemberChanage?> {
            return arrayOfNulls(size)
        }
    }
}
