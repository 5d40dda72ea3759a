package com.selsarix.mitee.http.method

import com.selsarix.mitee.http.data.base.MiteeBaseResp
import com.selsarix.mitee.http.data.device.QueryScreenActivityHttpData
import com.selsarix.mitee.http.data.room.MiteeRoom
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Room-activity calls made through ApiFactory.
 */
@JvmSuppressWildcards
interface ActivityApi {

    @GET("mitee/room/activity/current")
    fun getCurrentActivity(@Query("access_token") token: String?): MiteeBaseResp<List<QueryScreenActivityHttpData>>?

    @GET("mitee/room/activity/query")
    fun queryActivity(
        @Query("access_token") token: String?,
        @Query("keyword") keyword: String?,
        @Query("state") state: String?
    ): MiteeBaseResp<List<MiteeRoom>>?

    @POST("mitee/room/activity/update-member")
    fun updateCallStatus(@Query("access_token") token: String?, @Body body: RequestBody): MiteeBaseResp<Void>?

    /**
     * json: {activity_id, id, call_status} of a member.
     */
    fun updateCallStatus(token: String?, json: String): MiteeBaseResp<Void>? =
        updateCallStatus(token, RequestBody.create(MediaType.parse("application/json"), json))

    fun updateMemberInfo(token: String?, json: String): MiteeBaseResp<Void>? = updateCallStatus(token, json)

    @POST("mitee/room/activity/kickout-member")
    fun kickoutMember(@Query("access_token") token: String?, @Body body: Map<String, Any?>): MiteeBaseResp<Void>?

    fun kickoutMember(token: String?, activityId: String?, memberId: Int): MiteeBaseResp<Void>? =
        kickoutMember(token, mapOf("activity_id" to activityId, "id" to memberId))
}
