/*
 * Declares the Retrofit calls for room work: create, join by code, invite by phone, leave and
 * destroy a room; list past rooms, scheduled rooms and members now in the RTC room; read a room's
 * detail, share-link info and the user's meeting time; create and update scheduled rooms; and
 * check audio devices. Each call takes its URL through @Url and its query parameters through
 * @QueryMap, and each reply is wrapped in MiteeBaseResp. createMiteRoom, joinMiteRoom,
 * getRoomDetail and both scheduled-room posts return a MiteeRoom, so callers read room data from
 * them the same way.
 */
package com.selsarix.mitee.http.method;

import com.selsarix.mitee.http.data.base.MiteeBaseResp;
import com.selsarix.mitee.http.data.device.MiteeAudioDeviceHttpBody;
import com.selsarix.mitee.http.data.device.MiteeAudioDeviceHttpData;
import com.selsarix.mitee.http.data.room.MiteeRoom;
import com.selsarix.mitee.http.data.room.MiteeRoomMember;
import com.selsarix.mitee.http.data.room.ShareRoom;
import com.selsarix.mitee.http.data.room.UserRoomData;
import com.selsarix.mitee.http.data.room.body.MiteDestroyRoomQueryBody;
import com.selsarix.mitee.http.data.room.body.MiteJoinRoomByPhoneQueryBody;
import com.selsarix.mitee.http.data.room.body.MiteJoinRoomQueryBody;
import com.selsarix.mitee.http.data.room.body.MiteLeaveRoomQueryBody;
import com.selsarix.mitee.http.data.room.body.MiteRoomQueryBody;
import com.selsarix.mitee.http.data.room.body.OrderQueryBody;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * Typed bodies go through the configured converter; invite, leave and destroy declare Void, so
 * only the wrapper carries a result. Retrofit rejects a null params map, or a null key or value in
 * it, with IllegalArgumentException.
 */
public interface RoomHttpMethod extends BaseHttpMethod {

    // 创建通讯房间
    @Headers("Content-Type: application/json")
    @POST
    Call<MiteeBaseResp<MiteeRoom>> createMiteRoom(@Url String url, @QueryMap HashMap<String, String> params, @Body MiteRoomQueryBody body);

    // 加入会议室
    @Headers("Content-Type: application/json")
    @POST
    Call<MiteeBaseResp<MiteeRoom>> joinMiteRoom(@Url String url, @QueryMap HashMap<String, String> params, @Body MiteJoinRoomQueryBody body);

    // 邀请加入
    @Headers("Content-Type: application/json")
    @POST
    Call<MiteeBaseResp<Void>> joinMiteRoomByPhone(@Url String url, @QueryMap HashMap<String, String> params, @Body MiteJoinRoomByPhoneQueryBody body);

    // 离开会议
    @Headers("Content-Type: application/json")
    @POST
    Call<MiteeBaseResp<Void>> leaveMiteRoom(@Url String url, @QueryMap HashMap<String, String> params, @Body MiteLeaveRoomQueryBody body);

    // 销毁会议
    @Headers("Content-Type: application/json")
    @POST
    Call<MiteeBaseResp<Void>> destroyMiteRoom(@Url String url, @QueryMap HashMap<String, String> params, @Body MiteDestroyRoomQueryBody body);

    // 获取用户的会议记录
    @Headers("Content-Type: application/json")
    @GET
    Call<MiteeBaseResp<List<MiteeRoom>>> getRoomList(@Url String url, @QueryMap HashMap<String, String> params);

    // 获取会议室详情
    @GET
    Call<MiteeBaseResp<MiteeRoom>> getRoomDetail(@Url String url, @QueryMap HashMap<String, String> params);

    // 获取当前用户预约会议列表
    @GET
    Call<MiteeBaseResp<List<MiteeRoom>>> getOrderRoomList(@Url String url, @QueryMap HashMap<String, String> params);

    // 获取当前用户会议用时
    @GET
    Call<MiteeBaseResp<UserRoomData>> getUserRoomData(@Url String url, @QueryMap HashMap<String, String> params);

    // 发起预约会议
    @Headers("Content-Type: application/json")
    @POST
    Call<MiteeBaseResp<MiteeRoom>> createOrderRoom(@Url String url, @QueryMap HashMap<String, String> params, @Body OrderQueryBody orderQueryBody);

    /**
     * Takes the same OrderQueryBody and returns the same MiteeRoom type as createOrderRoom, so the
     * two differ only in the url the caller passes, and passing the wrong url would run the other
     * operation.
     */
    @Headers("Content-Type: application/json")
    @POST
    Call<MiteeBaseResp<MiteeRoom>> updateOrderRoom(@Url String url, @QueryMap HashMap<String, String> params, @Body OrderQueryBody orderQueryBody);

    // 获取分享链接信息
    @GET
    Call<MiteeBaseResp<ShareRoom>> getShareRoom(@Url String url, @QueryMap HashMap<String, String> params);

    // 会议室：获取正在会议中用户列表
    @GET
    Call<MiteeBaseResp<List<MiteeRoomMember>>> getRTCRoomList(@Url String url, @QueryMap HashMap<String, String> params);

    // 音频设备检测
    @Headers("Content-Type: application/json")
    @POST
    Call<MiteeBaseResp<List<MiteeAudioDeviceHttpData>>> checkAudioDevice(@Url String url, @QueryMap HashMap<String, String> params, @Body MiteeAudioDeviceHttpBody miteeAudioDeviceHttpBody);

}
