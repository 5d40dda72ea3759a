/*
 * Declares the room sharing endpoints in Kotlin. Each annotated call takes a body class, and a
 * plain overload of the same name fills that body from its arguments and delegates to it. Every
 * answer is a nullable MiteeBaseResp, so callers must handle both null and a failure code.
 * setTopMedia reuses StopShareMediaBody because both calls need only the media id.
 * getShareFileDetail is the only call that takes no access token, and it is under share/ rather
 * than mitee/.
 */
package com.selsarix.mitee.http.method

import com.selsarix.mitee.http.data.base.MiteeBaseResp
import com.selsarix.mitee.http.data.room.CreateWhiteBoardData
import com.selsarix.mitee.http.data.room.RoomQueryBody
import com.selsarix.mitee.http.data.room.body.CreateShareUrlBody
import com.selsarix.mitee.http.data.room.body.StartShareMediaBody
import com.selsarix.mitee.http.data.room.body.StopShareMediaBody
import com.selsarix.mitee.http.data.room.body.UpdateShareMediaStateBody
import com.selsarix.mitee.http.data.room.share.BaseMediaState
import com.selsarix.mitee.http.data.room.share.CreateShareUrlData
import com.selsarix.mitee.http.data.room.share.ShareFileDetailData
import com.selsarix.mitee.http.data.room.share.ShareMediaData
import com.selsarix.mitee.http.data.room.share.ShowingMediaData
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * What is shown in a room, made through ApiFactory: whiteboards, share links of files and the
 * shared media with their state and order.
 */
@JvmSuppressWildcards
interface ShareApi {

    /**
     * The whiteboard is made for the room named in RoomQueryBody; the overload sets room_id only.
     */
    @POST("mitee/room/create-whiteboard")
    fun createWhiteBoard(@Query("access_token") token: String?, @Body body: RoomQueryBody): MiteeBaseResp<CreateWhiteBoardData>?

    fun createWhiteBoard(token: String?, roomId: String?): MiteeBaseResp<CreateWhiteBoardData>? =
        createWhiteBoard(token, RoomQueryBody().apply { room_id = roomId })

    /**
     * When type is omitted, the overload leaves biz null.
     */
    @POST("mitee/share/create-share-url")
    fun createShareUrl(@Query("access_token") token: String?, @Body body: CreateShareUrlBody): MiteeBaseResp<CreateShareUrlData>?

    /**
     * type is the biz the link is made for, e.g. "miitee_wb" for a whiteboard.
     */
    fun createShareUrl(token: String?, fileKey: String, type: String? = null): MiteeBaseResp<CreateShareUrlData>? =
        createShareUrl(token, CreateShareUrlBody(fileKey).apply { biz = type })

    /**
     * Retrofit skips null header values, so a null traceparent adds no header; the overload copies
     * roomId, mediaUri, title and mediaState into the body unchanged.
     */
    @POST("mitee/room/media/start")
    fun createShareMedia(
        @Query("access_token") token: String?,
        @Body body: StartShareMediaBody,
        @Header("traceparent") traceparent: String?
    ): MiteeBaseResp<ShareMediaData>?

    fun createShareMedia(
        token: String?, roomId: String, mediaUri: String?, title: String, mediaState: String?, traceparent: String?
    ): MiteeBaseResp<ShareMediaData>? =
        createShareMedia(token, StartShareMediaBody().apply {
            room_id = roomId
            media_uri = mediaUri
            // Inside apply the parameter title shadows the body's property, so this. is needed to
            // assign the body's title.
            this.title = title
            media_state = mediaState
        }, traceparent)

    /**
     * The overload sends state.toString(), so BaseMediaState's toString decides the text the
     * server sees.
     */
    @POST("mitee/room/media/update-state")
    fun updateMediaState(@Query("access_token") token: String?, @Body body: UpdateShareMediaStateBody): MiteeBaseResp<Void>?

    fun updateMediaState(token: String?, mediaId: String?, state: BaseMediaState): MiteeBaseResp<Void>? =
        updateMediaState(token, UpdateShareMediaStateBody().apply {
            id = mediaId
            media_state = state.toString()
        })

    /**
     * Stops a shared media item by its id; the body carries only id.
     */
    @POST("mitee/room/media/stop")
    fun deleteShareMedia(@Query("access_token") token: String?, @Body body: StopShareMediaBody): MiteeBaseResp<Void>?

    fun deleteShareMedia(token: String?, mediaId: String?): MiteeBaseResp<Void>? =
        deleteShareMedia(token, StopShareMediaBody().apply { id = mediaId })

    /**
     * Puts the media on top of the room's shared media.
     */
    @POST("mitee/room/media/top")
    fun setTopMedia(@Query("access_token") token: String?, @Body body: StopShareMediaBody): MiteeBaseResp<Void>?

    fun setTopMedia(token: String?, mediaId: String?): MiteeBaseResp<Void>? =
        setTopMedia(token, StopShareMediaBody().apply { id = mediaId })

    /**
     * The media a room shows, the one on top first.
     */
    @GET("mitee/room/media/list")
    fun getShowingMedia(@Query("access_token") token: String?, @Query("room_id") roomId: String?): MiteeBaseResp<List<ShowingMediaData>>?

    /**
     * The cloud file a share link's token stands for.
     */
    @GET("share/detail")
    fun getShareFileDetail(@Query("token") shareToken: String?): MiteeBaseResp<ShareFileDetailData>?
}
