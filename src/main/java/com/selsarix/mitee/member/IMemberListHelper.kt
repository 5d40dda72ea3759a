/*
 * Contract for a cached meeting member list: lookups of roles, display names and ids, split by
 * device and normal members, plus a load callback.
 */
package com.selsarix.mitee.member

import com.selsarix.mitee.http.data.room.MiteeRoomMember

/**
 * 成员接口信息
 */
interface  IMemberListHelper{
    fun  setCallback(callback: IMemberListCallback?)

    fun isEmpty(): Boolean

    fun  getAllMemberListList():List<MiteeRoomMember>

    fun  getMemberNameList(idList: List<String>?): List<String>

    /**
     * In MemberListHelper the key is im_uid followed by did.
     */
    fun  getRole(userID:String): Int?

    fun  getNormalMemberListList():List<MiteeRoomMember>

    fun  getTvMemberListList():List<MiteeRoomMember>

    fun  getMemberIdsList():List<String>?

    fun  release()
}
