/*
 * Declares the Retrofit calls for a user's large screens: add one, list them, fetch one and remove
 * one. Add and remove take a prebuilt RequestBody, which Retrofit passes through unconverted, so
 * the caller writes the JSON.
 */
package com.selsarix.mitee.http.method;

import com.selsarix.mitee.http.data.base.MiteeBaseResp;
import com.selsarix.mitee.http.data.room.MiteeLargeScreenData;

import java.util.HashMap;
import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface LargeScreenHttpMethod extends BaseHttpMethod {

    // 添加常用大屏
    @Headers("Content-Type: application/json")
    @POST
    Call<MiteeBaseResp<MiteeLargeScreenData>> addUsuallyScreen(@Url String url, @QueryMap HashMap<String, String> params, @Body RequestBody requestBody);

    /**
     * Returns all matching screens as a list; any filter must come through the params map.
     */
    @Headers("Content-Type: application/json")
    @GET
    Call<MiteeBaseResp<List<MiteeLargeScreenData>>> getScreenList(@Url String url, @QueryMap HashMap<String, String> params);

    /**
     * Fetches one screen's data, chosen only by the url and params passed in.
     */
    @GET
    @Headers("Content-Type: application/json")
    Call<MiteeBaseResp<MiteeLargeScreenData>> getScreenDetail(@Url String url, @QueryMap HashMap<String, String> params);

    // 移除用户大屏
    @Headers("Content-Type: application/json")
    @POST
    Call<MiteeBaseResp<Void>> removeUserScreen(@Url String url, @QueryMap HashMap<String, String> params, @Body RequestBody body);

}
