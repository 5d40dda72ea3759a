/*
 * Declares the Retrofit calls for files shared into a room: share one file or a batch, list the
 * room's files, get the file now shown, remove a file, and update the shown file's state, page
 * number or status. Every post except updateShowFileState sends a ShareFileQueryBody, so one body
 * type carries the fields for sharing, removing, paging and status. The file list comes back in
 * MiteeRoomFileListResp rather than MiteeBaseResp, so its reply must be read through that wrapper.
 */
package com.selsarix.mitee.http.method;

import com.selsarix.mitee.http.data.base.MiteeBaseResp;
import com.selsarix.mitee.http.data.room.MiteeRoomFileListResp;
import com.selsarix.mitee.http.data.room.MiteeRoomShareFile;
import com.selsarix.mitee.http.data.room.body.ShareFileQueryBody;
import com.selsarix.mitee.http.data.room.body.UpdateFileStateBody;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * updateShowFileState and updateShowFileStatus differ in name and body type, so callers must pick
 * the one whose url and body the server expects. Each request is sent only when its Call is
 * executed or enqueued.
 */
public interface ShareFileHttpMethod extends BaseHttpMethod {

    // 分享文件/视频到通讯房间
    @Headers("Content-Type: application/json")
    @POST
    Call<MiteeBaseResp<Void>> shareFileToRoom(@Url String url, @QueryMap HashMap<String, String> params, @Body ShareFileQueryBody shareFileQueryBody);

    // 获取当前通讯房间的分享文件列表
    @Headers("Content-Type: application/json")
    @GET
    Call<MiteeRoomFileListResp<List<MiteeRoomShareFile>>> getRoomFileList(@Url String url, @QueryMap HashMap<String, String> params);

    // 获取当前正在投放的文件
    @Headers("Content-Type: application/json")
    @GET
    Call<MiteeBaseResp<MiteeRoomShareFile>> getShowingFile(@Url String url, @QueryMap HashMap<String, String> params);

    // 移除通讯房间的分享文件
    @Headers("Content-Type: application/json")
    @POST
    Call<MiteeBaseResp<Void>> removeRoomFile(@Url String url, @QueryMap HashMap<String, String> params, @Body ShareFileQueryBody shareFileQueryBody);

    // 更新文件投放状态
    @Headers("Content-Type: application/json")
    @POST
    Call<MiteeBaseResp<Void>> updateShowFileState(@Url String url, @QueryMap HashMap<String, String> params, @Body UpdateFileStateBody updateFileStateBody);

    // 更新文件展示页码
    @Headers("Content-Type: application/json")
    @POST
    Call<MiteeBaseResp<Void>> updateShowFilePageNum(@Url String url, @QueryMap HashMap<String, String> params, @Body ShareFileQueryBody shareFileQueryBody);

    // 更新文件投放状态
    @Headers("Content-Type: application/json")
    @POST
    Call<MiteeBaseResp<Void>> updateShowFileStatus(@Url String url, @QueryMap HashMap<String, String> params, @Body ShareFileQueryBody shareFileQueryBody);

    // 批量分享文件
    @Headers("Content-Type: application/json")
    @POST
    Call<MiteeBaseResp<Void>> batchShareFileToRoom(@Url String url, @QueryMap HashMap<String, String> params, @Body ShareFileQueryBody shareFileQueryBody);

}
