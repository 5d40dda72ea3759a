/*
 * Sends the room activity requests: join, leave, destroy and member listing. The three action
 * methods each put one id into a request body, sign a query with the access token through the
 * inherited getQueryMap, and return the requestSync result. The member list instead carries its
 * ids in a query built by the private getMemberQury. Every URL is mBaseUrl plus a
 * /mitee/room/activity path.
 */
package com.selsarix.mitee.http.method.wrapper

import android.text.TextUtils

import com.selsarix.mitee.http.data.activity.body.ActivityQueryBody
import com.selsarix.mitee.http.data.base.MiteeBaseResp
import com.selsarix.mitee.http.data.room.MiteeRoom
import com.selsarix.mitee.http.data.room.MiteeRoomMember
import com.selsarix.mitee.http.data.room.body.MiteJoinRoomIDQueryBody
import com.selsarix.mitee.http.method.ActivityHttpMethod
import com.selsarix.mitee.http.okhttp.HttpApi

public class ActivityHttpMethodWrapper : BaseHttpMethodWrapper<ActivityHttpMethod>(ActivityHttpMethod::class.java) {

    fun joinMiteeActivitySyn(
        accessToken: String?,
        roomId: String?
    ): MiteeBaseResp<MiteeRoom?>? {
        // Joining identifies the target by room_id in the body, not by an activity id, and the
        // typed reply is a MiteeRoom.
        val body = MiteJoinRoomIDQueryBody()
        body.room_id = roomId
        return HttpApi.getInstance().requestSync(
            httpMethod?.joinMiteActivity(
                mBaseUrl + "/mitee/room/activity/join",
                getQueryMap(accessToken, ""), body
            ), MiteeBaseResp::class.java
        )
    }

    fun leaveMiteeActivitySyn(
        accessToken: String?,
        activityId: String?
    ): MiteeBaseResp<Void?>? {
        // Leave here and destroy below each send only activity_id in the body, with the token in
        // the signed query.
        val body = ActivityQueryBody()
        body.activity_id = activityId
        return HttpApi.getInstance().requestSync(
            httpMethod?.leaveMiteActivity(
                mBaseUrl + "/mitee/room/activity/leave",
                getQueryMap(accessToken, ""), body
            ), MiteeBaseResp::class.java
        )
    }

    fun destroyMiteeActivitySyn(
        accessToken: String?,
        activityId: String?
    ): MiteeBaseResp<Void?>? {
        val body = ActivityQueryBody()
        body.activity_id = activityId
        return HttpApi.getInstance().requestSync(
            httpMethod?.destroyMiteActivity(
                mBaseUrl + "/mitee/room/activity/destroy",
                getQueryMap(accessToken, ""), body
            ), MiteeBaseResp::class.java
        )
    }

    /**
     * @param activityId 活动id可为空
     * @param filterType 非必传
     */
    fun getActivityMember(
        accssToken: String?,
        activityId: String?,
        filterType: String?
    ): MiteeBaseResp<MutableList<MiteeRoomMember>>? {
        // roomId is passed as an empty string, so room_id never appears in this query, and
        // filter_type and activity_id are added only when they are non-empty.
        return HttpApi.getInstance().requestSync(
            httpMethod?.getActivityList(
                mBaseUrl + "/mitee/room/activity/member-list",
                getMemberQury(accssToken, "", filterType, activityId)
            ), MiteeBaseResp::class.java
        )
    }


    private fun getMemberQury(
        accessToken: String?,
        roomId: String?,
        filterType: String?,
        activityId: String?
    ): HashMap<String, String> {
        val params = HashMap<String, String>()
        // Unlike getQueryMap, this throws when mConfig or its appKey is null instead of sending an
        // empty appkey.
        params["appkey"] = mConfig?.appKey!!
        if (!TextUtils.isEmpty(accessToken)) params["access_token"] = accessToken!!
        if (!TextUtils.isEmpty(roomId)) params["room_id"] = roomId!!
        if (!TextUtils.isEmpty(filterType)) params["filter_type"] = filterType!!
        if (!TextUtils.isEmpty(activityId)) params["activity_id"] = activityId!!
        params["time"] = (System.currentTimeMillis() / 1000).toString() + ""
        // The sign is computed before its own key is inserted, so the hash covers every other
        // parameter.
        val sign = sign(params)
        params["sign"] = sign
        return params
    }
}
