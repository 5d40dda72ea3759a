/*
 * Declares the Retrofit calls for account work: read and update the user's info, login, WeChat
 * login, token refresh, logout, IM id lookup and IM registration, avatar upload and meta info
 * update. Every method takes its target URL at call time through @Url and its query parameters
 * through @QueryMap, so the caller builds both. Each returns a Call that sends nothing until it is
 * executed or enqueued, and each reply is wrapped in MiteeBaseResp. Login, WeChat login and
 * refresh all yield a MiteeAccountCookie, while logout, IM registration, info update and meta
 * update declare no payload type.
 */
package com.selsarix.mitee.http.method;

import com.selsarix.mitee.http.data.account.MiteeAccountAvatar;
import com.selsarix.mitee.http.data.account.MiteeAccountCookie;
import com.selsarix.mitee.http.data.account.MiteeAccountIMUid;
import com.selsarix.mitee.http.data.account.MiteeAccountUserInfo;
import com.selsarix.mitee.http.data.account.body.AccountRegisterIMQueryBody;
import com.selsarix.mitee.http.data.account.body.LoginQueryBody;
import com.selsarix.mitee.http.data.account.body.LogoutQueryBody;
import com.selsarix.mitee.http.data.account.body.RefreshQueryBody;
import com.selsarix.mitee.http.data.account.body.UpdateUserQueryBody;
import com.selsarix.mitee.http.data.base.MiteeBaseResp;

import java.util.HashMap;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface AccountHttpMethod extends BaseHttpMethod {

    // 获取用户信息
    @GET
    Call<MiteeBaseResp<MiteeAccountUserInfo>> getUserInfoByCall(@Url String url, @QueryMap HashMap<String, String> params, @Query("access_token") String token);

    // 登录
    @Headers("Content-Type: application/json")
    @POST
    Call<MiteeBaseResp<MiteeAccountCookie>> loginByCall(@Url String url, @QueryMap HashMap<String, String> params, @Body LoginQueryBody body);

    // 微信登录
    @Headers("Content-Type: application/json")
    @POST
    Call<MiteeBaseResp<MiteeAccountCookie>> loginByWechat(@Url String url, @QueryMap HashMap<String, String> params, @Body LoginQueryBody body);

    // 获取用户IM ID
    @Headers("Content-Type: application/json")
    @GET
    Call<MiteeBaseResp<MiteeAccountIMUid>> getIMUIDByCall(@Url String url, @QueryMap HashMap<String, String> params);

    // 注册 IM
    @Headers("Content-Type: application/json")
    @POST
    Call<MiteeBaseResp<Void>> registerIMByCall(@Url String url, @QueryMap HashMap<String, String> params, @Body AccountRegisterIMQueryBody accountRegisterIMQueryBody);

    // 退出登录
    @Headers("Content-Type: application/json")
    @POST
    Call<MiteeBaseResp<Void>> logoutByCall(@Url String url, @QueryMap HashMap<String, String> params, @Body LogoutQueryBody logoutQueryBody);

    // 刷新token
    @Headers("Content-Type: application/json")
    @POST
    Call<MiteeBaseResp<MiteeAccountCookie>> refreshTokenByCall(@Url String url, @QueryMap HashMap<String, String> params, @Body RefreshQueryBody refreshQueryBody);

    // 修改用户信息
    @Headers("Content-Type: application/json")
    @POST
    Call<MiteeBaseResp<Void>> getUpdateInfoByCall(@Url String url, @QueryMap HashMap<String, String> params, @Body UpdateUserQueryBody updateUserQueryBody);

    // 上传新的用户头像
    @PUT
    Call<MiteeBaseResp<MiteeAccountAvatar>> uploadAvatarByCall(@Url String url, @QueryMap HashMap<String, String> params, @Body RequestBody body);

    // 更新用户元信息
    @Headers("Content-Type: application/json")
    @POST
    Call<MiteeBaseResp<Void>> updateMetaInfo(@Url String url, @QueryMap HashMap<String, String> params, @Body RequestBody body);

}
