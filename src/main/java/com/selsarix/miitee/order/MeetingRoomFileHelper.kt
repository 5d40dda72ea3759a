/*
 * Wraps the share-file and room HTTP wrappers for one room: sharing one or several cloud files,
 * listing and removing the room's shared files, and destroying the room. Each call looks up its
 * wrapper from HttpApi and the current user's access token from UserInfoHelper at the time of the
 * call, so nothing is kept between calls. Each method returns false or null when HttpApi yields no
 * wrapper for its module.
 */
package com.selsarix.miitee.order

import android.text.TextUtils
import android.util.Log

import com.selsarix.miitee.cloud.ListUtil
import com.selsarix.miitee.data.cloud.FileData
import com.selsarix.miitee.util.ToastUtils
import com.selsarix.mitee.http.HttpApi
import com.selsarix.mitee.http.HttpModule
import com.selsarix.mitee.http.data.base.MiteeBaseResp
import com.selsarix.mitee.http.data.room.MiteeRoomFileListResp
import com.selsarix.mitee.http.data.room.MiteeRoomShareFile
import com.selsarix.mitee.http.method.wrapper.RoomHttpMethodWrapper
import com.selsarix.mitee.http.method.wrapper.ShareFileHttpMethodWrapper
import com.selsarix.mitee.user.MiteeUserInfo
import com.selsarix.mitee.user.UserInfoHelper

object MeetingRoomFileHelper{
    /**
     * Shares one file. It returns false without sending a request when data is null or the file
     * has no key yet; the missing-key case also shows a toast. A null user info passes a null
     * token on to the wrapper.
     */
    fun shareFileToRoom(data: FileData?, roomId: String): Boolean {

        if (data == null) {
            return false
        }

        if (TextUtils.isEmpty(data.file_key)) {
            ToastUtils.getInstance().showGlobalShort("文件正在同步中,请稍后再试")
            return false
        }

        val wrapper: ShareFileHttpMethodWrapper = HttpApi.get(HttpModule.SHARE_FILE) ?: return false

        val info: MiteeUserInfo? = UserInfoHelper.getMiteeUserInfo()


        return wrapper.shareFileToRoom(info?.access_token, data.file_key, roomId, 1, 1, null)
    }

    /**
     * Collects the keys of the files that have one, so a list of three files where one lacks a key
     * sends two keys in a single request. It returns false if no key remains.
     */
    fun batchShareFileToRoom(dataList: List<FileData>, roomId: String): Boolean {
        if (ListUtil.isEmpty(dataList)) {
            return false
        }

        val fileKeys: MutableList<String> = ArrayList()
        for (data in dataList) {
            // Files without a key are not synced yet and cannot be shared
            if (TextUtils.isEmpty(data.file_key)) {
                Log.d("MiteeCloud", "skip filedata = $data")
                continue
            }

            fileKeys.add(data.file_key)
        }

        if (ListUtil.isEmpty(fileKeys)) {
            Log.d("MiteeCloud", "fileKeys isEmpty")
            return false
        }

        val wrapper: ShareFileHttpMethodWrapper = HttpApi.get(HttpModule.SHARE_FILE) ?: return false

        val info: MiteeUserInfo? = UserInfoHelper.getMiteeUserInfo()

        return wrapper.batchShareFileToRoom(info?.access_token, roomId, fileKeys)

    }

    fun getRoomFileList(roomId: String): List<MiteeRoomShareFile>? {
        var roomShareFileResp: MiteeRoomFileListResp<List<MiteeRoomShareFile>>? = null
        val wrapper: ShareFileHttpMethodWrapper = HttpApi.get(HttpModule.SHARE_FILE) ?: return null
        val info: MiteeUserInfo? = UserInfoHelper.getMiteeUserInfo()

        roomShareFileResp = wrapper.getRoomFileList(info?.access_token, roomId, 100, 0)
        return if (roomShareFileResp == null) null else roomShareFileResp.data
    }


    fun removeRoomFile(roomId: String, fileKeys: List<String>): Boolean {
        val wrapper: ShareFileHttpMethodWrapper = HttpApi.get(HttpModule.SHARE_FILE) ?: return false
        val info: MiteeUserInfo? = UserInfoHelper.getMiteeUserInfo()
        // A null result from the wrapper counts as failure.
        return wrapper.removeOrderRoomFile(info?.access_token, roomId, fileKeys) ?: false
    }


    fun destroyRoom(roomId: String): Boolean {
        val wrapper: RoomHttpMethodWrapper? = HttpApi.get(HttpModule.ROOM)
        val resp: MiteeBaseResp<Void>? = wrapper?.destroyMiteeRoomSyn(UserInfoHelper.getMiteeUserInfo().access_token, roomId)

        // A missing wrapper or a missing response counts as failure, the same as a response that
        // is not successful.
        return resp?.isSuccess ?: false
    }

}
