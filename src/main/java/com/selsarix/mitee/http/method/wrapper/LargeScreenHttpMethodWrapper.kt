/*
 * Gives synchronous access to the server's large-screen endpoints: adding a screen by link code,
 * removing screens, listing screens page by page and fetching one screen's detail. Every method
 * builds a query map that gets access_token only when the token is non-empty. It passes that map
 * through getQueryMap and hands the call built by httpMethod to HttpApi.requestSync. The result is
 * then cast to the expected MiteeBaseResp payload type. The add and remove calls carry a JSON
 * request body, while the list and detail calls use query parameters only.
 */
package com.selsarix.mitee.http.method.wrapper

import android.text.TextUtils
import com.selsarix.mitee.http.data.base.MiteeBaseResp
import com.selsarix.mitee.http.data.room.MiteeLargeScreenData
import com.selsarix.mitee.http.method.LargeScreenHttpMethod
import com.selsarix.mitee.http.okhttp.HttpApi
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONObject

class LargeScreenHttpMethodWrapper : BaseHttpMethodWrapper<LargeScreenHttpMethod>(
    LargeScreenHttpMethod::class.java
) {

    /**
     * Sends the link code as the JSON body {"link_code": linkCode}. The cast to
     * MiteeBaseResp<MiteeLargeScreenData> is unchecked: generic arguments are erased, and
     * requestSync is given only the raw MiteeBaseResp class.
     */
    fun addUsuallyScreen(accessToken: String?, linkCode: String): MiteeBaseResp<MiteeLargeScreenData> {
        val queryMap = HashMap<String, String>()
        if (!TextUtils.isEmpty(accessToken)) {
            queryMap["access_token"] = accessToken!!
        }
        val queryBody = JSONObject()
            .put("link_code", linkCode)
            .toString()
        return HttpApi.getInstance().requestSync(
            httpMethod?.addUsuallyScreen(
                "$mBaseUrl/mitee/screen/add-user-screen",
                getQueryMap(queryMap),
                RequestBody.create(
                    MediaType.parse("application/json"),
                    queryBody
                )
            ), MiteeBaseResp::class.java
        ) as MiteeBaseResp<MiteeLargeScreenData>
    }

    fun removeUserScreen(accessToken: String?, screenUids: Array<String>): MiteeBaseResp<Void> {
        val queryMap = HashMap<String, String>()
        if (!TextUtils.isEmpty(accessToken)) {
            queryMap["access_token"] = accessToken!!
        }
        // JSONArray turns the uid array into a JSON array, so two uids give
        // {"screen_uids":["a","b"]} and an empty array gives {"screen_uids":[]}.
        val queryBody = JSONObject()
            .put("screen_uids", JSONArray(screenUids))
            .toString()
        return HttpApi.getInstance().requestSync(
            httpMethod?.removeUserScreen(
                "$mBaseUrl/mitee/screen/remove-user-screen",
                getQueryMap(queryMap),
                RequestBody.create(
                    MediaType.parse("application/json"),
                    queryBody
                )
            ), MiteeBaseResp::class.java
        ) as MiteeBaseResp<Void>
    }

    fun getScreenList(accessToken: String?, pageIndex: String, pageSize: String): MiteeBaseResp<List<MiteeLargeScreenData>> {
        val queryMap = HashMap<String, String>()
        if (!TextUtils.isEmpty(accessToken)) {
            queryMap["access_token"] = accessToken!!
        }
        // The paging values go out exactly as given, with no parsing or range check here.
        queryMap["page_index"] = pageIndex
        queryMap["page_size"] = pageSize
        return HttpApi.getInstance().requestSync(
            httpMethod?.getScreenList(
                "$mBaseUrl/mitee/screen/user-screen-list",
                getQueryMap(queryMap)
            ), MiteeBaseResp::class.java
        ) as MiteeBaseResp<List<MiteeLargeScreenData>>
    }

    fun getScreenDetail(accessToken: String?, screenUid: String): MiteeBaseResp<MiteeLargeScreenData> {
        val queryMap = HashMap<String, String>()
        if (!TextUtils.isEmpty(accessToken)) {
            queryMap["access_token"] = accessToken!!
        }
        queryMap["screen_uid"] = screenUid
        return HttpApi.getInstance().requestSync(
            httpMethod?.getScreenDetail(
                "$mBaseUrl/mitee/screen/user-screen-detail",
                getQueryMap(queryMap)
            ), MiteeBaseResp::class.java
        ) as MiteeBaseResp<MiteeLargeScreenData>
    }

}
