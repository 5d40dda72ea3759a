package com.selsarix.mitee.http.method

import com.selsarix.mitee.http.data.base.MiteeBaseResp
import com.selsarix.mitee.http.data.screen.MiteeTVOperationBean
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The operation items (posters, videos, links) shown on the large screen and the phone's home.
 */
@JvmSuppressWildcards
interface TvOperationApi {

    @GET("mitee/operation/tv-blocks")
    fun getTvOperationBlock(@Query("access_token") token: String?): MiteeBaseResp<List<MiteeTVOperationBean>>?

    fun fetchOperation(token: String?): MiteeBaseResp<List<MiteeTVOperationBean>>? = getTvOperationBlock(token)

    @GET("mitee/operation/list")
    fun getOperations(@Query("access_token") token: String?, @Query("position") position: String?): MiteeBaseResp<List<MiteeTVOperationBean>>?
}
