/*
 * Reads a screen's shadow by its uid and posts a desired state for it.
 */
package com.selsarix.mitee.http.method.device;

import com.selsarix.mitee.http.data.base.MiteeBaseResp;
import com.selsarix.mitee.http.data.device.ScreenShadowData;
import com.selsarix.mitee.http.data.room.body.UpdateScreenShadowBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * A large screen's shadow: the state it reports (volumes, mic, speaker) and the state a pad or
 * phone asks of it.
 */
public interface IServiceApi {

    /**
     * screen_uid picks the screen; a null uid is left out of the query.
     */
    @GET("mitee/device/screen-shadow")
    MiteeBaseResp<ScreenShadowData> getScreenShadow(@Query("access_token") String token, @Query("screen_uid") String screenUid);

    @POST("mitee/device/update-screen-shadow")
    MiteeBaseResp<Void> reportScreenShadow(@Query("access_token") String token, @Body UpdateScreenShadowBody body);

    /**
     * json: the desired shadow state, e.g. {"mic_state":"1"}.
     */
    default MiteeBaseResp<Void> reportScreenShadow(String token, String screenUid, String json) {
        UpdateScreenShadowBody body = new UpdateScreenShadowBody();
        body.screen_uid = screenUid;
        // The JSON text is stored as a string, so it travels as one quoted string value inside the
        // body, not as a nested object.
        body.shadow_desired = json;
        return reportScreenShadow(token, body);
    }

    /**
     * Another name for reportScreenShadow, with msg as the desired-state JSON.
     */
    default MiteeBaseResp<Void> reportShadowState(String token, String screenUid, String msg) {
        return reportScreenShadow(token, screenUid, msg);
    }
}
