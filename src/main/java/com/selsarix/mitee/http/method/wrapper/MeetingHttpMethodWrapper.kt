/*
 * Builds QR code image URLs instead of sending requests, so callers get back a URL string to load
 * themselves. Both methods return null when a required input is null. HttpUrl.parse followed by !!
 * throws if mBaseUrl does not form a valid http or https URL.
 */
package com.selsarix.mitee.http.method.wrapper

import android.text.TextUtils
import com.selsarix.mitee.http.method.MeetingHttpMethod
import okhttp3.HttpUrl

class MeetingHttpMethodWrapper : BaseHttpMethodWrapper<MeetingHttpMethod>(
    MeetingHttpMethod::class.java
) {

    fun getQrCodeUrl(token: String?, text: String?) : String? {
        if (text == null) return null
        val httpUrl = HttpUrl.parse("$mBaseUrl/qr/genqr")!!.newBuilder()
        val queryMap = HashMap<String, String>()
        queryMap["text"] = text
        if (!TextUtils.isEmpty(token)) {
            queryMap["access_token"] = token!!
        }
        // addQueryParameter percent-encodes the value, so text "a b" becomes text=a%20b in the
        // result.
        httpUrl.addQueryParameter("text", text)
        if (!TextUtils.isEmpty(token)) {
            httpUrl.addQueryParameter("access_token", token)
        }
        return httpUrl.build().toString()
    }

    fun getMeetingQrCodeUrl(token: String?, linkCode: String?, qrcodeId: String?) : String? {
        if (linkCode == null || qrcodeId == null) return null
        val queryMap = HashMap<String, String>()
        queryMap["link_code"] = linkCode
        queryMap["qrcode_id"] = qrcodeId
        if (!TextUtils.isEmpty(token)) {
            queryMap["access_token"] = token!!
        }
        return HttpUrl.parse("$mBaseUrl/mitee/miniprog/get-qrcode-image")!!.newBuilder().apply {
            // If getQueryMap returns null, the URL is built with no query parameters at all.
            getQueryMap(queryMap)?.forEach {
                addQueryParameter(it.key, it.value)
            }
        }.build().toString()
    }

}
