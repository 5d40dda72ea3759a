/*
 * Retrofit interface for device and screen endpoints. Every method takes the full target as a @Url
 * argument plus a query-parameter map, so the caller builds both the address and the query string.
 * Each returns a Call wrapping a MiteeBaseResp, and nothing is sent until that Call is executed or
 * enqueued. POST methods with a @Body have it converted and sent under the declared JSON content
 * type.
 */
package com.selsarix.mitee.http.method;

import com.selsarix.mitee.http.data.base.MiteeBaseResp;
import com.selsarix.mitee.http.data.device.BindScreenHttpData;
import com.selsarix.mitee.http.data.device.QueryQuitWelcomeHttpData;
import com.selsarix.mitee.http.data.device.QueryScreenActivityHttpData;
import com.selsarix.mitee.http.data.device.RegisterDeviceData;
import com.selsarix.mitee.http.data.device.ScreenCertificateBody;
import com.selsarix.mitee.http.data.device.ScreenCertificateData;
import com.selsarix.mitee.http.data.device.ScreenDeviceHttpData;
import com.selsarix.mitee.http.data.device.ScreenModifyData;
import com.selsarix.mitee.http.data.device.WelcomeHttpData;
import com.selsarix.mitee.http.device.RegisterDeviceIdBody;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface DeviceHttpMethod extends BaseHttpMethod {

    /**
     * Typed with Void, so the response has no data payload of its own; only the wrapper is read.
     */
    @Headers("Content-Type: application/json")
    @POST
    Call<MiteeBaseResp<Void>> bindScreen(@Url String url, @QueryMap HashMap<String, String> map, @Body BindScreenBody body);

    /**
     * Returns a list of bound screens; the caller passes the same kind of URL and query map as for
     * binding.
     */
    @GET
    Call<MiteeBaseResp<List<BindScreenHttpData>>> getBindScreens(@Url String url, @QueryMap HashMap<String, String> map);

    @GET
    Call<MiteeBaseResp<WelcomeHttpData>> getWelcome(@Url String url, @QueryMap HashMap<String, String> map);

    @GET
    Call<MiteeBaseResp<List<QueryScreenActivityHttpData>>> getScreenActivities(@Url String url, @QueryMap HashMap<String, String> map);

    @GET
    Call<MiteeBaseResp<List<ScreenDeviceHttpData>>> getScreenDevices(@Url String url, @QueryMap HashMap<String, String> map);

    @Headers("Content-Type: application/json")
    @POST
    Call<MiteeBaseResp<Void>> quitWelcome(@Url String url, @QueryMap HashMap<String, String> map, @Body QueryQuitWelcomeHttpData data);

    @Headers("Content-Type: application/json")
    @POST
    Call<MiteeBaseResp<Void>> quit(@Url String url, @QueryMap HashMap<String, String> map);

    /**
     * The ScreenCertificateData it returns is the same type modifyScreen accepts as its body.
     */
    @Headers("Content-Type: application/json")
    @POST
    Call<MiteeBaseResp<ScreenCertificateData>> requestScreenCertificate(@Url String url, @QueryMap HashMap<String, String> map, @Body ScreenCertificateBody body);

    /**
     * Takes a ScreenCertificateData as its body, so a result from requestScreenCertificate can be
     * sent back here directly.
     */
    @Headers("Content-Type: application/json")
    @POST
    Call<MiteeBaseResp<ScreenModifyData>> modifyScreen(@Url String url, @QueryMap HashMap<String, String> map, @Body ScreenCertificateData body);

    /**
     * Sends the device description whose fields were captured from Build and the static x-fields
     * when the body was constructed.
     */
    @Headers("Content-Type: application/json")
    @POST
    Call<MiteeBaseResp<RegisterDeviceData>> registerDevice(@Url String url, @QueryMap HashMap<String, String> map, @Body RegisterDeviceIdBody body);

    /**
     * Body for bindScreen; miitee_id is its only field and is sent as JSON.
     */
    class BindScreenBody implements Serializable {
        public String miitee_id;
    }
}
