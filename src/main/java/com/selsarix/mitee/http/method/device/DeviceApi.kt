package com.selsarix.mitee.http.method.device

import com.selsarix.mitee.http.data.base.MiteeBaseResp
import com.selsarix.mitee.http.data.device.BindScreenHttpData
import com.selsarix.mitee.http.data.device.QueryScreenActivityHttpData
import com.selsarix.mitee.http.data.device.ScreenCertificateBody
import com.selsarix.mitee.http.data.device.ScreenCertificateData
import com.selsarix.mitee.http.data.device.ScreenModifyData
import com.selsarix.mitee.http.data.device.WelcomeHttpData
import com.selsarix.mitee.http.method.DeviceHttpMethod
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Large-screen calls made through ApiFactory: binding a pad to a screen, the screen's activity,
 * its name and the welcome mode.
 */
@JvmSuppressWildcards
interface DeviceApi {

    @GET("mitee/device/bind-screen-list")
    fun bindScreenInfo(@Query("access_token") token: String?, @Query("type") type: Int?): MiteeBaseResp<List<BindScreenHttpData>>?

    fun queryBindScreenList(token: String?): MiteeBaseResp<List<BindScreenHttpData>>? = bindScreenInfo(token, null)

    @GET("mitee/device/screen-activity")
    fun queryScreenActivity(@Query("access_token") token: String?): MiteeBaseResp<List<QueryScreenActivityHttpData>>?

    @POST("mitee/device/bind-screen")
    fun bindScreen(@Query("access_token") token: String?, @Body body: DeviceHttpMethod.BindScreenBody): MiteeBaseResp<Void>?

    fun bindScreen(token: String?, miiteeId: String?): MiteeBaseResp<Void>? =
        bindScreen(token, DeviceHttpMethod.BindScreenBody().apply { miitee_id = miiteeId })

    @POST("mitee/device/unbind-screen")
    fun unBindScreen(@Query("access_token") token: String?): MiteeBaseResp<Void>?

    @POST("mitee/device/screen-certificate")
    fun getScreenCertificate(@Query("access_token") token: String?, @Body body: ScreenCertificateBody): MiteeBaseResp<ScreenCertificateData>?

    fun getScreenCertificate(token: String?, miiteeId: String?): MiteeBaseResp<ScreenCertificateData>? =
        getScreenCertificate(token, ScreenCertificateBody().apply { miitee_id = miiteeId })

    @POST("mitee/device/modify-screen")
    fun modifyScreen(@Query("access_token") token: String?, @Body body: ScreenCertificateData): MiteeBaseResp<ScreenModifyData>?

    fun modifyScreen(token: String?, updateToken: String?, nickname: String?): MiteeBaseResp<ScreenModifyData>? =
        modifyScreen(token, ScreenCertificateData().apply {
            update_token = updateToken
            this.nickname = nickname
        })

    @GET("mitee/device/welcome")
    fun getWelcome(@Query("access_token") token: String?, @Query("miitee_id") miiteeId: String?): MiteeBaseResp<WelcomeHttpData>?

    @POST("mitee/device/quit-welcome")
    fun quitWelcomeMode(@Query("access_token") token: String?): MiteeBaseResp<Void>?

    fun reportExit(token: String?): MiteeBaseResp<Void>? = quitWelcomeMode(token)
}
