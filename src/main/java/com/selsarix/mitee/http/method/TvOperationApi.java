/*
 * Two GET reads of operation items; fetchOperation is another name for getTvOperationBlock and
 * calls the same tv-blocks endpoint.
 */
package com.selsarix.mitee.http.method;

import com.selsarix.mitee.http.data.base.MiteeBaseResp;
import com.selsarix.mitee.http.data.screen.MiteeTVOperationBean;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The operation items (posters, videos, links) shown on the large screen and the phone's home.
 */
public interface TvOperationApi {

    @GET("mitee/operation/tv-blocks")
    MiteeBaseResp<List<MiteeTVOperationBean>> getTvOperationBlock(@Query("access_token") String token);

    default MiteeBaseResp<List<MiteeTVOperationBean>> fetchOperation(String token) {
        return getTvOperationBlock(token);
    }

    /**
     * position picks which list is returned; a null position is left out of the query.
     */
    @GET("mitee/operation/list")
    MiteeBaseResp<List<MiteeTVOperationBean>> getOperations(@Query("access_token") String token, @Query("position") String position);
}
