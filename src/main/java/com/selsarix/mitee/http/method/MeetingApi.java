/*
 * Declares three read-only GET calls, each authorised by the access token in the query.
 */
package com.selsarix.mitee.http.method;

import com.selsarix.mitee.http.data.base.MiteeBaseResp;
import com.selsarix.mitee.http.data.device.ScreenDeviceHttpData;
import com.selsarix.mitee.http.data.meeting.QrUrlHttp;
import com.selsarix.mitee.http.data.room.MiteeRoom;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Meeting calls made through ApiFactory: the mini-program QR of a large screen, the user's
 * screens and booked rooms.
 */
public interface MeetingApi {

    /**
     * A null scene is left out of the query.
     */
    @GET("mitee/miniprog/qr-url")
    MiteeBaseResp<QrUrlHttp> getQrUrl(@Query("access_token") String token, @Query("miitee_id") String miiteeId, @Query("scene") Integer scene);

    default MiteeBaseResp<QrUrlHttp> getQrUrl(String token, String miiteeId) {
        // Passing null drops scene from the query, so this asks for the QR without a scene.
        return getQrUrl(token, miiteeId, null);
    }

    /**
     * A null type is left out of the query in the same way.
     */
    @GET("mitee/device/screen-list")
    MiteeBaseResp<List<ScreenDeviceHttpData>> queryScreenList(@Query("access_token") String token, @Query("type") Integer type);

    /**
     * Takes no filter; the list is whatever the server holds for the token.
     */
    @GET("mitee/room/list")
    MiteeBaseResp<List<MiteeRoom>> getOrderRoomList(@Query("access_token") String token);
}
