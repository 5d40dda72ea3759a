/*
 * Declares the room-activity endpoints; the default methods turn plain arguments into a JSON body
 * or a map and pass them to the annotated call.
 */
package com.selsarix.mitee.http.method;

import com.selsarix.mitee.http.data.base.MiteeBaseResp;
import com.selsarix.mitee.http.data.device.QueryScreenActivityHttpData;
import com.selsarix.mitee.http.data.room.MiteeRoom;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Room-activity calls made through ApiFactory.
 */
public interface ActivityApi {

    @GET("mitee/room/activity/current")
    MiteeBaseResp<List<QueryScreenActivityHttpData>> getCurrentActivity(@Query("access_token") String token);

    /**
     * Retrofit leaves a null keyword or state out of the query, so either filter can be skipped.
     */
    @GET("mitee/room/activity/query")
    MiteeBaseResp<List<MiteeRoom>> queryActivity(@Query("access_token") String token, @Query("keyword") String keyword, @Query("state") String state);

    @POST("mitee/room/activity/update-member")
    MiteeBaseResp<Void> updateCallStatus(@Query("access_token") String token, @Body RequestBody body);

    /**
     * json: {activity_id, id, call_status} of a member.
     */
    default MiteeBaseResp<Void> updateCallStatus(String token, String json) {
        // json goes out verbatim as application/json; it is not parsed or checked here.
        return updateCallStatus(token, RequestBody.create(MediaType.parse("application/json"), json));
    }

    /**
     * Uses the same endpoint and body as updateCallStatus, so any member fields in json reach
     * update-member.
     */
    default MiteeBaseResp<Void> updateMemberInfo(String token, String json) {
        return updateCallStatus(token, json);
    }

    @POST("mitee/room/activity/kickout-member")
    MiteeBaseResp<Void> kickoutMember(@Query("access_token") String token, @Body Map<String, Object> body);

    default MiteeBaseResp<Void> kickoutMember(String token, String activityId, Integer memberId) {
        // The map is serialized as a JSON object with the keys activity_id and id.
        Map<String, Object> body = new HashMap<>();
        body.put("activity_id", activityId);
        body.put("id", memberId);
        return kickoutMember(token, body);
    }
}
