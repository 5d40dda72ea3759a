package com.selsarix.mitee.http.method

import com.selsarix.mitee.http.HttpEngine
import com.selsarix.mitee.http.data.account.CheckRightsHttpData
import com.selsarix.mitee.http.data.account.MiteeAccountCookie
import com.selsarix.mitee.http.data.account.MiteeAccountIMUid
import com.selsarix.mitee.http.data.account.body.CheckRightsBody
import com.selsarix.mitee.http.data.account.body.LoginQueryBody
import com.selsarix.mitee.http.data.account.unregister.UnregisterAccountDoRequestBody
import com.selsarix.mitee.http.data.account.unregister.UnregisterAccountDoRequestHttpData
import com.selsarix.mitee.http.data.account.unregister.UnregisterAccountRequestBody
import com.selsarix.mitee.http.data.account.unregister.UnregisterAccountRequestHttpData
import com.selsarix.mitee.http.data.base.MiteeBaseResp
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Account calls made through ApiFactory. Each returns the response, or a MiteeBaseResp with a
 * local error code when the request fails; the signed query is added on the way out.
 */
@JvmSuppressWildcards
interface AccountApi {

    @POST("mitee/account/login")
    fun login(@Body body: LoginQueryBody): MiteeBaseResp<MiteeAccountCookie>?

    /**
     * A phone login, e.g. with the recovery token of an account being deleted (type 9).
     */
    fun login(loginType: Int, authToken: String?): MiteeBaseResp<MiteeAccountCookie>? =
        login(loginType, 1, authToken, "", 0)

    /**
     * An empty did sends the device id the engine holds.
     */
    fun login(loginType: Int, platform: Int, authToken: String?, did: String?, appType: Int): MiteeBaseResp<MiteeAccountCookie>? =
        login(LoginQueryBody().apply {
            this.loginType = loginType
            this.platform = platform
            this.authToken = authToken
            this.did = if (did.isNullOrEmpty()) HttpEngine.default.mConfig?.did else did
            this.metaInfo = mapOf("app_type" to appType)
        })

    @POST("mitee/account/check-rights")
    fun checkRights(@Query("access_token") token: String?, @Body body: CheckRightsBody<Any>): MiteeBaseResp<CheckRightsHttpData>?

    fun checkRights(token: String?, checkPoint: String?, extra: Any?): MiteeBaseResp<CheckRightsHttpData>? =
        checkRights(token, CheckRightsBody<Any>().apply {
            this.check_point = checkPoint
            this.extra = extra
        })

    @GET("mitee/account/get-imuid-by-miitee-id")
    fun getImUidByMiteeId(@Query("access_token") token: String?, @Query("miitee_id") miiteeId: String?): MiteeBaseResp<MiteeAccountIMUid>?

    @POST("mitee/account/unregister/request")
    fun requestUnregister(@Query("access_token") token: String?, @Body body: UnregisterAccountRequestBody): MiteeBaseResp<UnregisterAccountRequestHttpData>?

    fun requestUnregister(token: String?, refreshToken: String?): MiteeBaseResp<UnregisterAccountRequestHttpData>? =
        requestUnregister(token, UnregisterAccountRequestBody().apply { refresh_token = refreshToken })

    @POST("mitee/account/unregister/do")
    fun doUnregister(@Query("access_token") token: String?, @Body body: UnregisterAccountDoRequestBody): MiteeBaseResp<UnregisterAccountDoRequestHttpData>?

    fun doUnregister(token: String?, captcha: String?, unregisterToken: String?, isDirect: Boolean): MiteeBaseResp<UnregisterAccountDoRequestHttpData>? =
        doUnregister(token, UnregisterAccountDoRequestBody().apply {
            this.captcha = captcha
            this.token = unregisterToken
            this.is_direct = isDirect
        })

    /**
     * The server hands the message on to the large screen with that Miitee ID.
     */
    @POST("mitee/account/send-msg")
    fun sendMsgByMiteeId(@Query("access_token") token: String?, @Body body: RequestBody): MiteeBaseResp<Any>?

    fun sendMsgByMiteeId(token: String?, json: String): MiteeBaseResp<Any>? =
        sendMsgByMiteeId(token, RequestBody.create(MediaType.parse("application/json"), json))
}
