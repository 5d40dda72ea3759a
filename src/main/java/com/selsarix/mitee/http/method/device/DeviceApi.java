/*
 * Declares the large-screen endpoints, all authorised by the access token in the query; the
 * default methods fill request bodies from plain arguments or pass fixed values. The update token
 * that modifyScreen sends is a field of ScreenCertificateData, the class that getScreenCertificate
 * returns, and modifyScreen sends that same class back as its body.
 */
package com.selsarix.mitee.http.method.device;

import com.selsarix.mitee.http.data.base.MiteeBaseResp;
import com.selsarix.mitee.http.data.device.BindScreenHttpData;
import com.selsarix.mitee.http.data.device.QueryScreenActivityHttpData;
import com.selsarix.mitee.http.data.device.ScreenCertificateBody;
import com.selsarix.mitee.http.data.device.ScreenCertificateData;
import com.selsarix.mitee.http.data.device.ScreenModifyData;
import com.selsarix.mitee.http.data.device.WelcomeHttpData;
import com.selsarix.mitee.http.method.DeviceHttpMethod;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Large-screen calls made through ApiFactory: binding a pad to a screen, the screen's activity,
 * its name and the welcome mode.
 */
public interface DeviceApi {

    @GET("mitee/device/bind-screen-list")
    MiteeBaseResp<List<BindScreenHttpData>> bindScreenInfo(@Query("access_token") String token, @Query("type") Integer type);

    default MiteeBaseResp<List<BindScreenHttpData>> queryBindScreenList(String token) {
        // A null type is left out of the query, so this asks for the list without a type filter.
        return bindScreenInfo(token, null);
    }

    /**
     * Takes only the token and returns the same data class as ActivityApi.getCurrentActivity, but
     * from a mitee/device path.
     */
    @GET("mitee/device/screen-activity")
    MiteeBaseResp<List<QueryScreenActivityHttpData>> queryScreenActivity(@Query("access_token") String token);

    @POST("mitee/device/bind-screen")
    MiteeBaseResp<Void> bindScreen(@Query("access_token") String token, @Body DeviceHttpMethod.BindScreenBody body);

    /**
     * Only miitee_id is set on the body.
     */
    default MiteeBaseResp<Void> bindScreen(String token, String miiteeId) {
        DeviceHttpMethod.BindScreenBody body = new DeviceHttpMethod.BindScreenBody();
        body.miitee_id = miiteeId;
        return bindScreen(token, body);
    }

    /**
     * A POST without a body; the access token is the only input.
     */
    @POST("mitee/device/unbind-screen")
    MiteeBaseResp<Void> unBindScreen(@Query("access_token") String token);

    @POST("mitee/device/screen-certificate")
    MiteeBaseResp<ScreenCertificateData> getScreenCertificate(@Query("access_token") String token, @Body ScreenCertificateBody body);

    default MiteeBaseResp<ScreenCertificateData> getScreenCertificate(String token, String miiteeId) {
        ScreenCertificateBody body = new ScreenCertificateBody();
        body.miitee_id = miiteeId;
        return getScreenCertificate(token, body);
    }

    @POST("mitee/device/modify-screen")
    MiteeBaseResp<ScreenModifyData> modifyScreen(@Query("access_token") String token, @Body ScreenCertificateData body);

    /**
     * Sends only update_token and nickname; the body's other fields stay at their defaults.
     */
    default MiteeBaseResp<ScreenModifyData> modifyScreen(String token, String updateToken, String nickname) {
        ScreenCertificateData body = new ScreenCertificateData();
        body.update_token = updateToken;
        body.nickname = nickname;
        return modifyScreen(token, body);
    }

    @GET("mitee/device/welcome")
    MiteeBaseResp<WelcomeHttpData> getWelcome(@Query("access_token") String token, @Query("miitee_id") String miiteeId);

    @POST("mitee/device/quit-welcome")
    MiteeBaseResp<Void> quitWelcomeMode(@Query("access_token") String token);

    /**
     * Another name for quitWelcomeMode; both post to quit-welcome.
     */
    default MiteeBaseResp<Void> reportExit(String token) {
        return quitWelcomeMode(token);
    }
}
