/*
 * Declares the account endpoints as Retrofit methods that return the envelope itself rather than a
 * Call, so they need a call adapter that accepts such types; HttpApi.SYNC is one, and it runs each
 * request on the calling thread. The default methods fill a body from plain arguments and then
 * call the annotated method of the same name. Every call except login carries the access token as
 * a query parameter.
 */
package com.selsarix.mitee.http.method;

import android.text.TextUtils;

import com.selsarix.mitee.http.HttpEngine;
import com.selsarix.mitee.http.data.account.CheckRightsHttpData;
import com.selsarix.mitee.http.data.account.MiteeAccountCookie;
import com.selsarix.mitee.http.data.account.MiteeAccountIMUid;
import com.selsarix.mitee.http.data.account.body.CheckRightsBody;
import com.selsarix.mitee.http.data.account.body.LoginQueryBody;
import com.selsarix.mitee.http.data.account.unregister.UnregisterAccountDoRequestBody;
import com.selsarix.mitee.http.data.account.unregister.UnregisterAccountDoRequestHttpData;
import com.selsarix.mitee.http.data.account.unregister.UnregisterAccountRequestBody;
import com.selsarix.mitee.http.data.account.unregister.UnregisterAccountRequestHttpData;
import com.selsarix.mitee.http.data.base.MiteeBaseResp;
import com.selsarix.mitee.http.okhttp.MiteHttpApiConfig;

import java.util.Collections;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Account calls made through ApiFactory. Each returns the response, or a MiteeBaseResp with a
 * local error code when the request fails; the signed query is added on the way out.
 */
public interface AccountApi {

    @POST("mitee/account/login")
    MiteeBaseResp<MiteeAccountCookie> login(@Body LoginQueryBody body);

    /**
     * A phone login, e.g. with the recovery token of an account being deleted (type 9).
     */
    default MiteeBaseResp<MiteeAccountCookie> login(int loginType, String authToken) {
        // Fixes platform 1, an empty did and app type 0; e.g. login(9, t) becomes login(9, 1, t,
        // "", 0), so the did that is sent is the engine's.
        return login(loginType, 1, authToken, "", 0);
    }

    /**
     * An empty did sends the device id the engine holds.
     */
    default MiteeBaseResp<MiteeAccountCookie> login(int loginType, int platform, String authToken, String did, int appType) {
        LoginQueryBody body = new LoginQueryBody();
        body.loginType = loginType;
        body.platform = platform;
        body.authToken = authToken;
        // getMConfig may be null before the engine is set up; the given did is then sent as it is.
        MiteHttpApiConfig config = HttpEngine.Engine.getDefault().getMConfig();
        // TextUtils.isEmpty covers null, so both an empty and a null did fall back; a non-empty
        // did is always sent unchanged.
        body.did = TextUtils.isEmpty(did) && config != null ? config.did : did;
        // singletonMap is immutable, so metaInfo holds exactly one entry, app_type with the boxed
        // appType.
        body.metaInfo = Collections.singletonMap("app_type", appType);
        return login(body);
    }

    @POST("mitee/account/check-rights")
    MiteeBaseResp<CheckRightsHttpData> checkRights(@Query("access_token") String token, @Body CheckRightsBody<Object> body);

    /**
     * extra goes into the body untouched and is serialized by the converter whatever its type.
     */
    default MiteeBaseResp<CheckRightsHttpData> checkRights(String token, String checkPoint, Object extra) {
        CheckRightsBody<Object> body = new CheckRightsBody<>();
        body.setCheck_point(checkPoint);
        body.setExtra(extra);
        return checkRights(token, body);
    }

    @GET("mitee/account/get-imuid-by-miitee-id")
    MiteeBaseResp<MiteeAccountIMUid> getImUidByMiteeId(@Query("access_token") String token, @Query("miitee_id") String miiteeId);

    @POST("mitee/account/unregister/request")
    MiteeBaseResp<UnregisterAccountRequestHttpData> requestUnregister(@Query("access_token") String token, @Body UnregisterAccountRequestBody body);

    /**
     * Only refresh_token is set on the body; the access token goes in the query.
     */
    default MiteeBaseResp<UnregisterAccountRequestHttpData> requestUnregister(String token, String refreshToken) {
        UnregisterAccountRequestBody body = new UnregisterAccountRequestBody();
        body.refresh_token = refreshToken;
        return requestUnregister(token, body);
    }

    @POST("mitee/account/unregister/do")
    MiteeBaseResp<UnregisterAccountDoRequestHttpData> doUnregister(@Query("access_token") String token, @Body UnregisterAccountDoRequestBody body);

    /**
     * unregisterToken goes into the body's token field, separate from the access token in the
     * query; isDirect is copied to is_direct.
     */
    default MiteeBaseResp<UnregisterAccountDoRequestHttpData> doUnregister(String token, String captcha, String unregisterToken, boolean isDirect) {
        UnregisterAccountDoRequestBody body = new UnregisterAccountDoRequestBody();
        body.captcha = captcha;
        body.token = unregisterToken;
        body.is_direct = isDirect;
        return doUnregister(token, body);
    }

    /**
     * The server hands the message on to the large screen with that Miitee ID.
     */
    @POST("mitee/account/send-msg")
    MiteeBaseResp<Object> sendMsgByMiteeId(@Query("access_token") String token, @Body RequestBody body);

    default MiteeBaseResp<Object> sendMsgByMiteeId(String token, String json) {
        // The json text is sent verbatim as an application/json body, so it must already be a
        // complete JSON document; nothing here checks it.
        return sendMsgByMiteeId(token, RequestBody.create(MediaType.parse("application/json"), json));
    }
}
