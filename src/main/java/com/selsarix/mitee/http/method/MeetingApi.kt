package com.selsarix.mitee.http.method

import com.selsarix.mitee.http.data.base.MiteeBaseResp
import com.selsarix.mitee.http.data.device.ScreenDeviceHttpData
import com.selsarix.mitee.http.data.meeting.QrUrlHttp
import com.selsarix.mitee.http.data.room.MiteeRoom
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Meeting calls made through ApiFactory: the mini-program QR of a large screen, the user's
 * screens and booked rooms.
 */
@JvmSuppressWildcards
interface MeetingApi {

    /**
     * A null scene is left out of the query.
     */
    @GET("mitee/miniprog/qr-url")
    fun getQrUrl(
        @Query("access_token") token: String?,
        @Query("miitee_id") miiteeId: String?,
        @Query("scene") scene: Int? = null
    ): MiteeBaseResp<QrUrlHttp>?

    @GET("mitee/device/screen-list")
    fun queryScreenList(@Query("access_token") token: String?, @Query("type") type: Int): MiteeBaseResp<List<ScreenDeviceHttpData>>?

    @GET("mitee/room/list")
    fun getOrderRoomList(@Query("access_token") token: String?): MiteeBaseResp<List<MiteeRoom>>?
}
