/*
 * Wraps the room shared-file endpoints as blocking calls through HttpApi.requestSync, with every
 * URL being mBaseUrl followed by a /mitee/roomfile path. Write operations put their fields into a
 * ShareFileQueryBody and send the access token through getQueryMap(accessToken,""). They reduce
 * the reply to a Boolean that is true only for a non-null, successful MiteeBaseResp. Read
 * operations instead gather room_id, version and an optional access_token into a string map passed
 * to getQueryMap, and return the parsed response itself.
 */
package com.selsarix.mitee.http.method.wrapper

import android.text.TextUtils
import com.selsarix.mitee.http.data.base.MiteeBaseResp
import com.selsarix.mitee.http.data.room.MiteeRoomFileListResp
import com.selsarix.mitee.http.data.room.MiteeRoomShareFile
import com.selsarix.mitee.http.data.room.body.ShareFileQueryBody
import com.selsarix.mitee.http.data.room.body.ShowState
import com.selsarix.mitee.http.data.room.body.UpdateFileStateBody
import com.selsarix.mitee.http.method.ShareFileHttpMethod
import com.selsarix.mitee.http.okhttp.HttpApi

class ShareFileHttpMethodWrapper :
    BaseHttpMethodWrapper<ShareFileHttpMethod>(
        ShareFileHttpMethod::class.java
    ) {


    /**
     * An empty or null token returns false before any request is made; page_num and status are
     * sent exactly as given.
     */
    fun shareFileToRoom(accessToken:String?,file_key:String?,room_id:String?,page_num:Int,status:Int,showState: ShowState?): Boolean {
        if(TextUtils.isEmpty(accessToken)) return false
        val query = ShareFileQueryBody().apply {
            this.file_key = file_key
            this.room_id = room_id
            this.page_num = page_num
            this.status = status
            // When showState is null, show_state keeps whatever value ShareFileQueryBody starts
            // with.
            showState?.let { this.show_state = it }
        }
        val resp =  HttpApi.getInstance().requestSync(
            httpMethod?.shareFileToRoom(
                "${mBaseUrl}/mitee/roomfile/share-file",
                getQueryMap(accessToken,""),
                (query)),
            MiteeBaseResp::class.java) as? MiteeBaseResp<String>
        // A null reply, or one that is not a MiteeBaseResp, becomes null through the safe cast and
        // so yields false.
        return resp != null && resp.isSuccess
    }


    /**
     * Sends all file_keys in one body as a single request; as with the single share, an empty
     * token gives false without a call.
     */
    fun batchShareFileToRoom(accessToken:String?,room_id:String?,file_keys:List<String>?):Boolean{
        if(TextUtils.isEmpty(accessToken)) return false
        val query = ShareFileQueryBody().apply {
            this.room_id = room_id
            this.file_keys = file_keys
        }
        val resp =  HttpApi.getInstance().requestSync(
            httpMethod?.batchShareFileToRoom(
                "${mBaseUrl}/mitee/roomfile/batch-share-file",
                getQueryMap(accessToken,""),
                (query)),
            MiteeBaseResp::class.java) as? MiteeBaseResp<String>
        return resp != null && resp.isSuccess
    }

    /**
     * There is no token check here: an empty or null token still goes to getQueryMap and the
     * request is sent.
     */
    fun updateFilePageNum(accessToken: String?, room_id: String?, file_key:String?, page_num:Int):Boolean{
        val query = ShareFileQueryBody().apply {
            this.file_key = file_key
            this.room_id = room_id
            this.page_num = page_num
        }
        val resp =  HttpApi.getInstance().requestSync(
            httpMethod?.updateShowFilePageNum(
                "${mBaseUrl}/mitee/roomfile/update-file-page-num",
                getQueryMap(accessToken,""),
                (query)),
            MiteeBaseResp::class.java) as? MiteeBaseResp<String>
        return resp != null && resp.isSuccess
    }

    /**
     * Same shape as updateFilePageNum, but it sets status instead of page_num and likewise skips
     * the token check.
     */
    fun updateShowFileStatus(accessToken: String?, room_id: String?, file_key:String?, status:Int):Boolean{
        val query = ShareFileQueryBody().apply {
            this.file_key = file_key
            this.room_id = room_id
            this.status = status
        }
        val resp =  HttpApi.getInstance().requestSync(
            httpMethod?.updateShowFileStatus(
                "${mBaseUrl}/mitee/roomfile/update-file-status",
                getQueryMap(accessToken,""),
                (query)),
            MiteeBaseResp::class.java) as? MiteeBaseResp<String>
        return resp != null && resp.isSuccess
    }
    
    /**
     * A null room_id is sent as an empty string, and access_token is added only when it is
     * non-empty, so an anonymous query carries just room_id and version, which defaults to "2".
     * The plain cast gives the caller a non-null type, so a null reply ends in an exception.
     */
    fun getShowingFileSync(accessToken: String?, room_id: String?, version:String="2"): MiteeBaseResp<MiteeRoomShareFile> {
        val query = HashMap<String, String>().apply {
            this["room_id"] = room_id ?: ""
            if (!TextUtils.isEmpty(accessToken)){
                this["access_token"] = accessToken ?: throw NullPointerException()
            }
            this["version"] = version 
        }
        return HttpApi.getInstance().requestSync(
            httpMethod?.getShowingFile(
                "${mBaseUrl}/mitee/roomfile/showing-file",
                getQueryMap(query)),
            MiteeBaseResp::class.java) as MiteeBaseResp<MiteeRoomShareFile>
    }

    /**
     * Unlike getShowingFileSync, a null room_id throws NullPointerException before any request.
     * page_size and page_index go out as decimal strings, so 20 and 1 become "20" and "1".
     */
    fun getRoomFileList(accessToken: String?, room_id: String?,page_size:Int, page_index: Int, version:String="2"):MiteeRoomFileListResp<List<MiteeRoomShareFile>>{
        val query = HashMap<String, String>().apply {
            this["room_id"] = room_id ?: throw NullPointerException()
            this["page_size"] = page_size.toString()
            this["page_index"] = page_index.toString()
            this["version"] = version
            if (!TextUtils.isEmpty(accessToken)){
                this["access_token"] = accessToken ?: throw NullPointerException()
            }
        }
        return HttpApi.getInstance().requestSync(
            httpMethod?.getRoomFileList(
                "${mBaseUrl}/mitee/roomfile/room-files",
                getQueryMap(query)),
            MiteeRoomFileListResp::class.java) as MiteeRoomFileListResp<List<MiteeRoomShareFile>>
    }

    /**
     * Removes the listed fileKeys from the room in one request; an empty token returns false
     * first.
     */
    fun removeOrderRoomFile(accessToken: String?, roomId: String, fileKeys: List<String>):Boolean{
        if(TextUtils.isEmpty(accessToken)) return false
        val query = ShareFileQueryBody().apply {
            this.file_keys = fileKeys
            this.room_id = roomId
        }
        val resp =  HttpApi.getInstance().requestSync(
            httpMethod?.removeRoomFile(
                "${mBaseUrl}/mitee/roomfile/remove-files",
                getQueryMap(accessToken,""),
                (query)),
            MiteeBaseResp::class.java) as? MiteeBaseResp<String>
        return resp != null && resp.isSuccess
    }

    /**
     * The caller builds the whole UpdateFileStateBody; this method only adds the token query and
     * checks the reply.
     */
    fun updateFileShowState(accessToken: String?, body:UpdateFileStateBody): Boolean {
        if (TextUtils.isEmpty(accessToken)) return false
        val resp =  HttpApi.getInstance().requestSync(
            httpMethod?.updateShowFileState(
                "${mBaseUrl}/mitee/roomfile/update-show-state",
                getQueryMap(accessToken,""),
                (body)),
            MiteeBaseResp::class.java) as? MiteeBaseResp<String>
        return resp != null && resp.isSuccess
    }
}
