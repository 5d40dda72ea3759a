/*
 * Sends the account requests: login, logout, user info, token refresh, IM registration and lookup,
 * avatar upload, profile update and meta-info update. Each method fills a request body or a
 * RequestBody and builds a signed query map, using either the inherited getQueryMap or one of the
 * two private builders at the end. It then passes the call made by httpMethod to HttpApi. Methods
 * that take an HttpSubscribe hand it to request, and the rest return what requestSync returns.
 * URLs are mBaseUrl plus a path, except in loginByWechat, and mConfig should be set first, because
 * did, appkey and the signing secret come from it.
 */
package com.selsarix.mitee.http.method.wrapper

import android.text.TextUtils
import android.util.Log

import com.selsarix.mitee.http.data.account.MiteeAccountAvatar
import com.selsarix.mitee.http.data.account.MiteeAccountCookie
import com.selsarix.mitee.http.data.account.MiteeAccountIMUid
import com.selsarix.mitee.http.data.account.MiteeAccountUserInfo
import com.selsarix.mitee.http.data.account.body.AccountRegisterIMQueryBody
import com.selsarix.mitee.http.data.account.body.LoginQueryBody
import com.selsarix.mitee.http.data.account.body.LogoutQueryBody
import com.selsarix.mitee.http.data.account.body.RefreshQueryBody
import com.selsarix.mitee.http.data.account.body.UpdateUserQueryBody
import com.selsarix.mitee.http.data.base.MiteeBaseResp
import com.selsarix.mitee.http.method.AccountHttpMethod
import com.selsarix.mitee.http.okhttp.HttpApi
import com.selsarix.mitee.http.okhttp.HttpSubscribe
import com.selsarix.mitee.http.utils.Constant

import java.io.File

import okhttp3.MediaType
import okhttp3.RequestBody

class AccountHttpMethodWrapper : BaseHttpMethodWrapper<AccountHttpMethod>(AccountHttpMethod::class.java) {

    /**
     * The query carries no token, because getQueryMap skips both empty strings and keeps only
     * appkey, time and sign. Platform is fixed at 1, metaInfo is an empty map, and did stays null
     * while mConfig is unset.
     */
    fun login(loginType: Int, token: String?, observer: HttpSubscribe<MiteeBaseResp<MiteeAccountCookie?>?>?) {
        val body = LoginQueryBody()
        body.loginType = loginType
        body.did = mConfig?.did
        body.authToken = token
        body.platform = 1
        body.metaInfo = HashMap<String, String>()
        HttpApi.getInstance()
            .request(httpMethod?.loginByCall(mBaseUrl + "/mitee/account/login", getQueryMap("", ""), body), observer)
    }

    /**
     * Same body and query as the overload above, but the caller chooses the platform value instead
     * of the fixed 1.
     */
    fun login(
        loginType: Int, platform: Int, token: String?,
        observer: HttpSubscribe<MiteeBaseResp<MiteeAccountCookie?>?>?
    ) {
        val body = LoginQueryBody()
        body.loginType = loginType
        body.did = mConfig?.did
        body.authToken = token
        body.platform = platform
        body.metaInfo = HashMap<String, String>()
        HttpApi.getInstance()
            .request(httpMethod?.loginByCall(mBaseUrl + "/mitee/account/login", getQueryMap("", ""), body), observer)
    }

    /**
     * Builds the same body as the first login overload, then returns the requestSync result
     * instead of notifying an observer.
     */
    fun loginSyn(loginType: Int, token: String?): MiteeBaseResp<MiteeAccountCookie?>? {
        val body = LoginQueryBody()
        body.loginType = loginType
        body.did = mConfig?.did
        body.authToken = token
        body.platform = 1
        body.metaInfo = HashMap<String, String>()
        return HttpApi.getInstance()
            .requestSync(
                httpMethod?.loginByCall(mBaseUrl + "/mitee/account/login", getQueryMap("", ""), body),
                MiteeBaseResp::class.java
            )
    }

    /**
     * The access token is sent twice: as access_token in the signed query and again as the body's
     * accessToken.
     */
    fun getLogout(
        accessToken: String?
    ):
            MiteeBaseResp<Void?>? {
        val body = LogoutQueryBody()
        body.accessToken = accessToken
        return HttpApi.getInstance()
            .requestSync(
                httpMethod?.logoutByCall(mBaseUrl + "/mitee/account/logout", getQueryMap(accessToken, ""), body),
                MiteeBaseResp::class.java
            )
    }

    /**
     * The token goes into the signed query and is also passed to getUserInfoByCall as a separate
     * argument.
     */
    fun getUserInfo(accessToken: String?, observer: HttpSubscribe<MiteeBaseResp<MiteeAccountUserInfo?>?>?) {
        HttpApi.getInstance().request(
            httpMethod?.getUserInfoByCall(
                mBaseUrl + "/mitee/account/user-info",
                getQueryMap(accessToken, ""), accessToken
            ), observer
        )
    }

    /**
     * Same URL and query as getUserInfo, but the result is returned from requestSync instead of
     * going to an observer.
     */
    fun getUserInfoSyn(accessToken: String?): MiteeBaseResp<MiteeAccountUserInfo?>? {
        return HttpApi.getInstance().requestSync(
            httpMethod?.getUserInfoByCall(
                mBaseUrl + "/mitee/account/user-info",
                getQueryMap(accessToken, ""), accessToken
            ), MiteeBaseResp::class.java
        )
    }

    /**
     * The query holds refresh_token and no access_token, and the body repeats the refresh token.
     * With a null or empty refreshToken the query keeps only appkey, time and sign.
     */
    fun refreshUser(refreshToken: String?): MiteeBaseResp<MiteeAccountCookie?>? {
        val body = RefreshQueryBody()
        body.refreshToken = refreshToken
        return HttpApi.getInstance().requestSync(
            httpMethod?.refreshTokenByCall(
                mBaseUrl + "/mitee/account/refresh",
                getQueryMap("", refreshToken), body
            ), MiteeBaseResp::class.java
        )
    }

    /**
     * The link code travels only in the body, and the query is signed over appkey, access_token
     * and time.
     */
    fun registerIM(accessToken: String?, linkCode: String?): MiteeBaseResp<Void?>? {
        val body = AccountRegisterIMQueryBody()
        body.linkCode = linkCode
        return HttpApi.getInstance().requestSync(
            httpMethod?.registerIMByCall(
                mBaseUrl + "/mitee/account/register-imuid",
                getQueryMap(accessToken, ""), body
            ), MiteeBaseResp::class.java
        )
    }

    /**
     * Unlike registerIM, this puts the link code in the signed query. Null arguments become empty
     * strings, and getLinkQueryMap then leaves those keys out.
     */
    fun getIMUIDSyn(accessToken: String?, linkCode: String?): MiteeBaseResp<MiteeAccountIMUid?>? {
        return HttpApi.getInstance().requestSync(
            httpMethod?.getIMUIDByCall(
                mBaseUrl + "/mitee/account/get-imuid",
                getLinkQueryMap(accessToken ?: "", linkCode ?: "")
            ), MiteeBaseResp::class.java
        )
    }

    /**
     * The file is sent as an image/jpeg body whatever ext says. ext only goes into the signed
     * query, and the file bytes play no part in the signature.
     */
    public fun uploadAvatar(accessToken: String?, file: File?, ext: String?): MiteeBaseResp<MiteeAccountAvatar?>? {
        val requestBody: RequestBody? =
            RequestBody.create(MediaType.parse("image/jpeg"), file)
        return HttpApi.getInstance().requestSync(
            httpMethod?.uploadAvatarByCall(
                mBaseUrl + "/mitee/account/user-avatar",
                getUpdateAvatar(accessToken ?: "", ext ?: ""), requestBody
            ), MiteeBaseResp::class.java
        )
    }

    /**
     * With an empty link code, getLinkQueryMap yields appkey, access_token, time and sign, the
     * same keys that getQueryMap(accessToken, "") would give.
     */
    public fun updateUserInfo(accessToken: String?, nickname: String?, gender: Int): MiteeBaseResp<Void?>? {
        val body = UpdateUserQueryBody()
        body.nickname = nickname
        body.gender = gender
        return HttpApi.getInstance().requestSync(
            httpMethod?.getUpdateInfoByCall(
                mBaseUrl + "/mitee/account/user-info",
                getLinkQueryMap(accessToken ?: "", ""), body
            ), MiteeBaseResp::class.java
        )
    }

    /**
     * 在客户端SDK提供通过微信登录的能力
     */
    public fun loginByWechat(code: String?, observer: HttpSubscribe<MiteeBaseResp<MiteeAccountCookie?>?>?) {
        // Uses loginType 3 with the code as authToken. mConfig!! throws when no config is set,
        // whereas the other login methods would send a null did.
        val body = LoginQueryBody()
        body.loginType = 3
        body.did = mConfig!!.did
        body.authToken = code
        body.platform = 1
        body.metaInfo = HashMap<String, String>()
        // This request goes to the beta backend, so changing mBaseUrl does not affect it.
        val url = Constant.MITEE_BETA_URL + "/mitee/account/login"
        Log.d(TAG, "loginByWechat, url=$url, body=$body")
        HttpApi.getInstance().request(httpMethod?.loginByWechat(url, getQueryMap("", ""), body), observer)
    }

    /**
     * 刷新用户属性
     * */
    public fun refreshMeteInfo(accessToken: String?, customKey: String?): MiteeBaseResp<Void?>? {
        // customKey is sent as the raw text of an application/json body, so the caller must pass
        // JSON that is already serialized.
        val requestBody: RequestBody? = RequestBody.create(MediaType.parse("application/json"), customKey)

        return HttpApi.getInstance().requestSync(
            httpMethod?.updateMetaInfo(
                mBaseUrl + "/mitee/account/update-metainfo",
                getQueryMap(accessToken, ""), requestBody
            ), MiteeBaseResp::class.java
        )
    }

    /**
     * Same steps as getQueryMap, but with link_code in place of refresh_token. The sign value is
     * computed before the sign key is added, so the signature covers every key except itself.
     */
    private fun getLinkQueryMap(accessToken: String, linkCode: String): HashMap<String, String> {
        val params = HashMap<String, String>()
        params["appkey"] = mConfig?.appKey ?: ""
        if (!TextUtils.isEmpty(accessToken)) params["access_token"] = accessToken
        if (!TextUtils.isEmpty(linkCode)) params["link_code"] = linkCode
        params["time"] = (System.currentTimeMillis() / 1000).toString() + ""
        val sign = sign(params)
        params["sign"] = sign
        return params
    }

    /**
     * 修改头像提交参数
     */
    private fun getUpdateAvatar(accessToken: String, ext: String): HashMap<String, String> {
        // Mirrors getLinkQueryMap with ext in place of link_code. For example, token "t" and ext
        // "jpg" are signed over appkey, access_token, ext and time.
        val params = HashMap<String, String>()
        params["appkey"] = mConfig?.appKey ?: ""
        if (!TextUtils.isEmpty(accessToken)) params["access_token"] = accessToken
        if (!TextUtils.isEmpty(ext)) params["ext"] = ext
        params["time"] = (System.currentTimeMillis() / 1000).toString() + ""
        val sign = sign(params)
        params["sign"] = sign
        return params
    }
}
