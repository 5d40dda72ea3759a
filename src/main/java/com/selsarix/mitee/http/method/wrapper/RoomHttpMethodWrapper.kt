/*
 * Wraps the room endpoints: creating, joining, inviting to, leaving, destroying and updating
 * rooms, plus member, share, statistics, room-list and audio-device queries. Methods that take an
 * HttpSubscribe pass it along to HttpApi.request and return nothing. The other methods go through
 * HttpApi.requestSync and return its MiteeBaseResp. Calls with a body get their query from
 * getQueryMap(accessToken, ""), while query-only calls first build a HashMap that gets
 * access_token only when the token is non-empty. The member list is the exception: its query map
 * is timestamped and signed before sending.
 */
package com.selsarix.mitee.http.method.wrapper

import android.text.TextUtils
import android.util.Log
import com.selsarix.mitee.http.data.base.MiteeBaseResp
import com.selsarix.mitee.http.data.device.MiteeAudioDeviceHttpBody
import com.selsarix.mitee.http.data.device.MiteeAudioDeviceHttpData
import com.selsarix.mitee.http.data.device.MiteeDeviceInfo
import com.selsarix.mitee.http.data.room.MiteeRoom
import com.selsarix.mitee.http.data.room.MiteeRoomMember
import com.selsarix.mitee.http.data.room.ShareRoom
import com.selsarix.mitee.http.data.room.UserRoomData
import com.selsarix.mitee.http.data.room.body.MiteDestroyRoomQueryBody
import com.selsarix.mitee.http.data.room.body.MiteJoinRoomByPhoneQueryBody
import com.selsarix.mitee.http.data.room.body.MiteJoinRoomQueryBody
import com.selsarix.mitee.http.data.room.body.MiteLeaveRoomQueryBody
import com.selsarix.mitee.http.data.room.body.MiteRoomQueryBody
import com.selsarix.mitee.http.data.room.body.OrderQueryBody
import com.selsarix.mitee.http.method.RoomHttpMethod
import com.selsarix.mitee.http.okhttp.HttpApi
import com.selsarix.mitee.http.okhttp.HttpSubscribe

class RoomHttpMethodWrapper : BaseHttpMethodWrapper<RoomHttpMethod>(
    RoomHttpMethod::class.java
) {

    /**
     * Puts roomType and extra into a MiteRoomQueryBody and gives the observer to HttpApi.request
     * instead of returning a result. createMiteeRoomSyn sends the same body to the same path.
     */
    fun createMiteeRoom(accessToken: String?, type: Int, extra: Map<String, String>?, observer: HttpSubscribe<MiteeBaseResp<MiteeRoom>>) {
        val queryBody = MiteRoomQueryBody()
        queryBody.roomType = type
        queryBody.extra = extra
        HttpApi.getInstance().request(
            httpMethod?.createMiteRoom(
                "$mBaseUrl/mitee/room/create",
                getQueryMap(accessToken, ""),
                queryBody
            ), observer
        )
    }

    /**
     * appkey is always sent, as an empty string when mConfig?.appKey is null. room_id is left out
     * when roomId is null or empty, not sent blank.
     */
    fun getMiteeDetailRoomSyn(accessToken: String?, roomId: String?): MiteeBaseResp<MiteeRoom> {
        val queryMap = HashMap<String, String>()
        queryMap["appkey"] = mConfig?.appKey ?: ""
        if (!TextUtils.isEmpty(accessToken)) {
            queryMap["access_token"] = accessToken!!
        }
        if (!TextUtils.isEmpty(roomId)) {
            queryMap["room_id"] = roomId!!
        }
        return HttpApi.getInstance().requestSync(
            httpMethod?.getRoomDetail(
                "$mBaseUrl/mitee/room/detail",
                getQueryMap(queryMap)
            ), MiteeBaseResp::class.java
        ) as MiteeBaseResp<MiteeRoom>
    }

    /**
     * Same request as createMiteeRoom, but the response from requestSync is returned instead of an
     * observer being used.
     */
    fun createMiteeRoomSyn(accessToken: String?, type: Int, extra: Map<String, String>?): MiteeBaseResp<MiteeRoom> {
        val queryBody = MiteRoomQueryBody()
        queryBody.roomType = type
        queryBody.extra = extra
        return HttpApi.getInstance().requestSync(
            httpMethod?.createMiteRoom(
                "$mBaseUrl/mitee/room/create",
                getQueryMap(accessToken, ""),
                queryBody
            ), MiteeBaseResp::class.java
        )
    }

    /**
     * Both room_code and room_id are copied into the body as given, nulls included; nothing here
     * chooses between them.
     */
    fun joinMiteeRoom(accessToken: String?, roomCode: String?, roomId: String?, observer: HttpSubscribe<MiteeBaseResp<MiteeRoom>>) {
        val queryBody = MiteJoinRoomQueryBody()
        queryBody.room_code = roomCode
        queryBody.room_id = roomId
        HttpApi.getInstance().request(
            httpMethod?.joinMiteRoom(
                "$mBaseUrl/mitee/room/join",
                getQueryMap(accessToken, ""),
                queryBody
            ), observer
        )
    }

    /**
     * Posts to the invite-member path; invite_type is 1 when the caller omits type.
     */
    fun joinMiteeRoomByPhoneSyn(accessToken: String?, roomId: String?, mobile: String?, type: Int = 1): MiteeBaseResp<Void> {
        val queryBody = MiteJoinRoomByPhoneQueryBody()
        queryBody.mobile = mobile
        queryBody.room_id = roomId
        queryBody.invite_type = type
        return HttpApi.getInstance().requestSync(
            httpMethod?.joinMiteRoomByPhone(
                "$mBaseUrl/mitee/room/invite-member",
                getQueryMap(accessToken, ""),
                queryBody
            ), MiteeBaseResp::class.java
        )
    }

    fun leaveMiteeRoom(accessToken: String?, roomId: String?, observer: HttpSubscribe<MiteeBaseResp<Void>>) {
        val queryBody = MiteLeaveRoomQueryBody()
        // Only the room id goes in the body; the access token travels in the query from
        // getQueryMap.
        queryBody.roomId = roomId
        HttpApi.getInstance().request(
            httpMethod?.leaveMiteRoom(
                "$mBaseUrl/mitee/room/leave",
                getQueryMap(accessToken, ""),
                queryBody
            ), observer
        )
    }

    fun destroyMiteeRoom(accessToken: String?, roomId: String?, observer: HttpSubscribe<MiteeBaseResp<Void>>) {
        val queryBody = MiteDestroyRoomQueryBody()
        queryBody.roomId = roomId
        HttpApi.getInstance().request(
            httpMethod?.destroyMiteRoom(
                "$mBaseUrl/mitee/room/destroy",
                getQueryMap(accessToken, ""),
                queryBody
            ), observer
        )
    }

    /**
     * Synchronous twin of destroyMiteeRoom, with the same body and path; unlike most methods here,
     * its declared result type is nullable.
     */
    fun destroyMiteeRoomSyn(accessToken: String?, roomId: String?): MiteeBaseResp<Void>? {
        val queryBody = MiteDestroyRoomQueryBody()
        queryBody.roomId = roomId
        return HttpApi.getInstance().requestSync(
            httpMethod?.destroyMiteRoom(
                "$mBaseUrl/mitee/room/destroy",
                getQueryMap(accessToken, ""),
                queryBody
            ), MiteeBaseResp::class.java
        )
    }

    /**
     * Null arguments become empty strings, which getMemberQury then drops, so only appkey, time
     * and sign are certain to be in the query.
     */
    fun getMiteeMember(
        accssToken: String?,
        roomId: String?,
        filterType: String?
    ): MiteeBaseResp<MutableList<MiteeRoomMember>> {
        return HttpApi.getInstance().requestSync(httpMethod?.getRTCRoomList("$mBaseUrl/mitee/room/member-list", getMemberQury(accssToken?:"", roomId?:"", filterType ?:"")), MiteeBaseResp::class.java)
    }

    /**
     * room_id and um_from_appkey are always sent, as empty strings when null; only access_token is
     * left out when absent.
     */
    fun getShareRoom(accssToken: String?, roomId: String?, umAppKey: String?): MiteeBaseResp<ShareRoom> {
        val queryMap = HashMap<String, String>()
        queryMap["room_id"] = roomId ?: ""
        if (!TextUtils.isEmpty(accssToken)) {
            queryMap["access_token"] = accssToken!!
        }
        queryMap["um_from_appkey"] = umAppKey ?: ""
        return HttpApi.getInstance().requestSync(
            httpMethod?.getShareRoom(
                "$mBaseUrl/mitee/room/share-url",
                getQueryMap(queryMap)
            ), MiteeBaseResp::class.java
        ) as MiteeBaseResp<ShareRoom>
    }

    fun getUserRoomData(accessToken: String?, startDate: String, endDate: String): MiteeBaseResp<UserRoomData> {
        val queryMap = HashMap<String, String>()
        queryMap["start_date"] = startDate
        queryMap["end_date"] = endDate
        if (!TextUtils.isEmpty(accessToken)) {
            queryMap["access_token"] = accessToken!!
        }
        // The logged map excludes access_token, so the token does not reach this debug line, while
        // start_date and end_date appear as passed.
        Log.d(TAG, "map:${queryMap.filterKeys { it != "access_token" }}")
        return HttpApi.getInstance().requestSync(
            httpMethod?.getUserRoomData(
                "$mBaseUrl/mitee/stats/user-room-data",
                getQueryMap(queryMap)
            ), MiteeBaseResp::class.java
        ) as MiteeBaseResp<UserRoomData>
    }

    fun getRoomList(
        accessToken: String?,
        page_size: Int,
        page_index: Int
    ): MiteeBaseResp<MutableList<MiteeRoom>> {
        // Any page size of zero or below becomes 60, so -5 is sent as page_size=60; page_index is
        // sent unchecked.
        var pageSize = page_size
        if (pageSize <= 0) {
            pageSize = 60
        }
        val queryMap = HashMap<String, String>()
        queryMap["page_size"] = pageSize.toString()
        queryMap["page_index"] = page_index.toString()
        if (!TextUtils.isEmpty(accessToken)) {
            queryMap["access_token"] = accessToken!!
        }
        return HttpApi.getInstance().requestSync(
            httpMethod?.getRoomList(
                "$mBaseUrl/mitee/room/user-room-list",
                getQueryMap(queryMap)
            ), MiteeBaseResp::class.java
        ) as MiteeBaseResp<MutableList<MiteeRoom>>
    }

    /**
     * Overload for scheduled rooms. It builds an OrderQueryBody with the topic and an
     * extra.appointment holding the start time and the duration in minutes, then posts to the same
     * create path as the simpler overload.
     */
    fun createMiteeRoomSyn(accessToken: String?, type: Int, topic: String?, startTime: String?, durationMins: Int, place : String?): MiteeBaseResp<MiteeRoom> {
        val queryBody = OrderQueryBody()
        queryBody.room_type = type
        queryBody.topic = topic
        val extra = OrderQueryBody.Extra()
        queryBody.extra = extra
        val appointment = OrderQueryBody.Appointment()
        extra.appointment = appointment
        appointment.start_time = startTime
        appointment.duration_mins = durationMins
        // place is assigned only when non-empty, so a null or "" place leaves the field as
        // OrderQueryBody.Appointment starts it.
        if (!TextUtils.isEmpty(place)) {
            appointment.place = place
        }
        return HttpApi.getInstance().requestSync(
            httpMethod?.createOrderRoom(
                "$mBaseUrl/mitee/room/create",
                getQueryMap(accessToken, ""),
                queryBody
            ), MiteeBaseResp::class.java
        )
    }

    /**
     * Builds the same nested body as the scheduling overload of createMiteeRoomSyn, adds room_id
     * to name the room, and posts to the update path instead.
     */
    fun updateMiteeRoomSyn(accessToken: String?, type: Int, roomId: String?, topic: String?, startTime: String?, durationMins: Int, place : String?): MiteeBaseResp<MiteeRoom> {
        val queryBody = OrderQueryBody()
        queryBody.room_type = type
        queryBody.room_id = roomId
        queryBody.topic = topic
        val extra = OrderQueryBody.Extra()
        queryBody.extra = extra
        val appointment = OrderQueryBody.Appointment()
        extra.appointment = appointment
        appointment.start_time = startTime
        appointment.duration_mins = durationMins
        if (!TextUtils.isEmpty(place)) {
            appointment.place = place
        }
        return HttpApi.getInstance().requestSync(
            httpMethod?.updateOrderRoom(
                "$mBaseUrl/mitee/room/update",
                getQueryMap(accessToken, ""),
                queryBody
            ), MiteeBaseResp::class.java
        )
    }

    fun getOrderRoomList(
        accessToken: String?,
        page_size: Int,
        page_index: Int
    ): MiteeBaseResp<MutableList<MiteeRoom>> {
        var pageSize = page_size
        // Only exactly zero is replaced by 60 here, so -5 is sent as page_size=-5; getRoomList
        // instead replaces every value below one.
        if (pageSize == 0) {
            pageSize = 60
        }
        val queryMap = HashMap<String, String>()
        queryMap["page_size"] = pageSize.toString()
        queryMap["page_index"] = page_index.toString()
        if (!TextUtils.isEmpty(accessToken)) {
            queryMap["access_token"] = accessToken!!
        }
        return HttpApi.getInstance().requestSync(
            httpMethod?.getOrderRoomList(
                "$mBaseUrl/mitee/room/list",
                getQueryMap(queryMap)
            ), MiteeBaseResp::class.java
        ) as MiteeBaseResp<MutableList<MiteeRoom>>
    }

    /**
     * Sends device_names with os_info.version taken from MiteeDeviceInfo.osVersion; a null list is
     * placed in the body as null.
     */
    fun checkAudioDevice(
        accessToken: String?,
        device_names: List<String>?
    ): MiteeBaseResp<MutableList<MiteeAudioDeviceHttpData>> {
        val queryMap = HashMap<String, String>()
        if (!TextUtils.isEmpty(accessToken)) {
            queryMap["access_token"] = accessToken!!
        }
        val httpBody = MiteeAudioDeviceHttpBody()
        val osInfo = MiteeAudioDeviceHttpBody.OsInfo()
        httpBody.os_info = osInfo
        osInfo.version = MiteeDeviceInfo.osVersion
        httpBody.device_names = device_names
        return HttpApi.getInstance().requestSync(
            httpMethod?.checkAudioDevice(
                "$mBaseUrl/operation/v1/plugin-device/check-plugin-device-list",
                getQueryMap(queryMap), httpBody
            ), MiteeBaseResp::class.java
        ) as MiteeBaseResp<MutableList<MiteeAudioDeviceHttpData>>
    }

    /**
     * Builds the signed query for the member list. Empty values are skipped and appkey is always
     * present. time holds whole seconds since the epoch, so 1234567 ms gives "1234".
     */
    private fun getMemberQury(
        accessToken: String,
        roomId: String,
        filterType: String
    ): HashMap<String, String> {
        val queryMap = HashMap<String, String>()
        queryMap["appkey"] = mConfig?.appKey ?: ""
        if (!TextUtils.isEmpty(accessToken)) {
            queryMap["access_token"] = accessToken
        }
        if (!TextUtils.isEmpty(roomId)) {
            queryMap["room_id"] = roomId
        }
        if (!TextUtils.isEmpty(filterType)) {
            queryMap["filter_type"] = filterType
        }
        queryMap["time"] = "${System.currentTimeMillis() / 1000}"
        // sign receives every entry added above, so this must stay the last step; a parameter put
        // in after this line would not be in the map passed to sign.
        queryMap["sign"] = sign(queryMap)
        return queryMap
    }

}
