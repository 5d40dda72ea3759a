package com.selsarix.mitee.http.method.device

import com.selsarix.mitee.http.data.base.MiteeBaseResp
import com.selsarix.mitee.http.data.device.ScreenShadowData
import com.selsarix.mitee.http.data.room.body.UpdateScreenShadowBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * A large screen's shadow: the state it reports (volumes, mic, speaker) and the state a pad or
 * phone asks of it.
 */
@JvmSuppressWildcards
interface IServiceApi {

    @GET("mitee/device/screen-shadow")
    fun getScreenShadow(@Query("access_token") token: String?, @Query("screen_uid") screenUid: String?): MiteeBaseResp<ScreenShadowData>?

    @POST("mitee/device/update-screen-shadow")
    fun reportScreenShadow(@Query("access_token") token: String?, @Body body: UpdateScreenShadowBody): MiteeBaseResp<Void>?

    /**
     * json: the desired shadow state, e.g. {"mic_state":"1"}.
     */
    fun reportScreenShadow(token: String?, screenUid: String?, json: String?): MiteeBaseResp<Void>? =
        reportScreenShadow(token, UpdateScreenShadowBody().apply {
            screen_uid = screenUid
            shadow_desired = json
        })

    fun reportShadowState(token: String?, screenUid: String?, msg: String?): MiteeBaseResp<Void>? =
        reportScreenShadow(token, screenUid, msg)
}
