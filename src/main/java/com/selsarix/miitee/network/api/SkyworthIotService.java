/*
 * Declares the cloud-drive endpoints for Retrofit. Paths and HTTP verbs are fixed here, while the
 * query map and any request body come from the caller.
 */
package com.selsarix.miitee.network.api;

import com.selsarix.miitee.data.BaseResp;
import com.selsarix.miitee.data.cloud.COSInfo;
import com.selsarix.miitee.data.cloud.FilePreDataResp;
import com.selsarix.miitee.data.cloud.PersonalSpaceData;

import java.util.Map;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * The cloud drive. Every call carries the query CloudUtils builds (ak, mode and the signed keys).
 * Methods returning a value block; a failed request gives null.
 */
public interface SkyworthIotService {

    @GET("cloud/personal-space")
    BaseResp<PersonalSpaceData> getPersonalSpace(@QueryMap Map<String, String> query);

    @POST("cloud/tmp-token")
    BaseResp<COSInfo> createTmpTokenV2(@QueryMap Map<String, String> query, @Body RequestBody body);

    /**
     * This is the only Observable call: nothing is sent until subscription, and it runs on
     * whatever scheduler the caller picks.
     */
    @POST("cloud/pre-create")
    Observable<FilePreDataResp> preCreate(@QueryMap Map<String, String> query, @Body RequestBody body);

    /**
     * A ResponseBody result is the raw body, which the caller parses itself and must close to free
     * the connection.
     */
    @GET("cloud/active-status")
    ResponseBody getNetDiskActiveStatus(@QueryMap Map<String, String> query);

    @GET("cloud/file-list")
    ResponseBody getFileListSync(@QueryMap Map<String, String> query);

    @GET("cloud/file-diff")
    ResponseBody getFileDiff(@QueryMap Map<String, String> query);

    @GET("cloud/search")
    ResponseBody searchFile(@QueryMap Map<String, String> query);

    @POST("cloud/update-metadata")
    ResponseBody updateMetaData(@QueryMap Map<String, String> query, @Body RequestBody body);

    @POST("cloud/rename")
    ResponseBody renameFile(@QueryMap Map<String, String> query, @Body RequestBody body);

    @POST("cloud/delete")
    ResponseBody deleteFiles(@QueryMap Map<String, String> query, @Body RequestBody body);
}
