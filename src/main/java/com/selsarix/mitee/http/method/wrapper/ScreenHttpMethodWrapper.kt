/*
 * Fetches screen registration data from the server with blocking calls. Each method joins mBaseUrl
 * with an api/screen path and builds its parameters through ScreenHelper with the shared appKey.
 * It then hands the call built by httpMethod to HttpApi.requestSync and casts the parsed
 * MiteeBaseResp to its own data type.
 */
package com.selsarix.mitee.http.method.wrapper

import com.selsarix.mitee.http.data.base.MiteeBaseResp
import com.selsarix.mitee.http.data.screen.BindCode
import com.selsarix.mitee.http.data.screen.TokenData
import com.selsarix.mitee.http.data.screen.ValidCode
import com.selsarix.mitee.http.method.ScreenHttpMethod
import com.selsarix.mitee.http.okhttp.HttpApi
import com.selsarix.mitee.http.utils.ScreenHelper

class ScreenHttpMethodWrapper :
    BaseHttpMethodWrapper<ScreenHttpMethod>(
        ScreenHttpMethod::class.java
    ) {

    fun getValidCode(): MiteeBaseResp<ValidCode>?{

        return HttpApi.getInstance().requestSync(httpMethod?.getValidCode("${mBaseUrl}api/screen/valid-code",ScreenHelper.getValidCode(appKey)), MiteeBaseResp::class.java) as? MiteeBaseResp<ValidCode>
    }

    fun getScreenToken(authCode:String?):MiteeBaseResp<TokenData>?{

        return HttpApi.getInstance().requestSync(httpMethod?.getScreenToken("${mBaseUrl}api/screen/register-login",ScreenHelper.getRegisterLogin(authCode,appKey) as HashMap<String, String>), MiteeBaseResp::class.java) as? MiteeBaseResp<TokenData>
    }

    fun getScreenBindCode(screenAccessToken:String?): MiteeBaseResp<BindCode> {
        // Unlike the other two methods, this one uses a plain cast, so a null from requestSync
        // ends in an exception instead of a null return.
        return HttpApi.getInstance().requestSync(httpMethod?.getScreenBindCode("${mBaseUrl}api/screen/getQrCode",ScreenHelper.getQRCode(screenAccessToken,appKey) as HashMap<String, String>), MiteeBaseResp::class.java) as MiteeBaseResp<BindCode>
    }
}
