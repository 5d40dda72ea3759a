/*
 * Declares the Retrofit calls for activities: list the current members, join, leave and destroy.
 * Join posts a MiteJoinRoomIDQueryBody and returns a MiteeRoom, while leave and destroy share
 * ActivityQueryBody and declare no payload type.
 */
package com.selsarix.mitee.http.method;

import com.selsarix.mitee.http.data.activity.body.ActivityQueryBody;
import com.selsarix.mitee.http.data.base.MiteeBaseResp;
import com.selsarix.mitee.http.data.room.MiteeRoom;
import com.selsarix.mitee.http.data.room.MiteeRoomMember;
import com.selsarix.mitee.http.data.room.body.MiteJoinRoomIDQueryBody;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface ActivityHttpMethod extends BaseHttpMethod {

    // 获取当前活动用户列表
    @GET
    Call<MiteeBaseResp<List<MiteeRoomMember>>> getActivityList(@Url String url, @QueryMap HashMap<String, String> params);

    // 加入活动
    @Headers("Content-Type: application/json")
    @POST
    Call<MiteeBaseResp<MiteeRoom>> joinMiteActivity(@Url String url, @QueryMap HashMap<String, String> params, @Body MiteJoinRoomIDQueryBody body);

    // 离开活动
    @Headers("Content-Type: application/json")
    @POST
    Call<MiteeBaseResp<Void>> leaveMiteActivity(@Url String url, @QueryMap HashMap<String, String> params, @Body ActivityQueryBody body);

    // 销毁活动
    @Headers("Content-Type: application/json")
    @POST
    Call<MiteeBaseResp<Void>> destroyMiteActivity(@Url String url, @QueryMap HashMap<String, String> params, @Body ActivityQueryBody body);

}
