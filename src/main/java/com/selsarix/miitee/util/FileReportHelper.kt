/*
 * Sends shared-file state to the backend and group invitations through the IM layer, all from one
 * process-wide object. Invitations depend on setMemberListHelper having been called first; until
 * then the member id list handed to the IM call is null. Both report methods build an
 * UpdateFileStateBody with a nested ShowState, attach the current user's access token and pass it
 * to the SHARE_FILE HTTP wrapper. They return that wrapper's Boolean, or null when the wrapper is
 * not available.
 */
package com.selsarix.miitee.util

import android.text.TextUtils
import android.util.Log

import com.selsarix.miitee.event.ImageScaleEvent
import com.selsarix.mitee.http.HttpApi
import com.selsarix.mitee.http.HttpModule
import com.selsarix.mitee.http.data.room.body.ShowState
import com.selsarix.mitee.http.data.room.body.UpdateFileStateBody
import com.selsarix.mitee.http.method.wrapper.ShareFileHttpMethodWrapper
import com.selsarix.mitee.imlib.IIMService
import com.selsarix.mitee.imlib.impl.TencentImManagerImpl
import com.selsarix.mitee.member.MemberListHelper
import com.selsarix.mitee.user.UserInfoHelper

object FileReportHelper {
    /**
     * Shared by every inviteInGroup call; it stays null until setMemberListHelper runs, and each
     * later call replaces it.
     */
    private var memberListHelper: MemberListHelper? = null
    fun setMemberListHelper(memberListHelper: MemberListHelper) {
        FileReportHelper.memberListHelper = memberListHelper
    }

    /**
     * activityGroupId wins over groupId when both are usable, so groupId "g1" with activityGroupId
     * "a1" invites into "a1".
     */
    fun inviteInGroup(
        groupId: String?,
        activityGroupId: String?,
        json: String,
        callback: IIMService.IIMActionCallback<String?>?
    ) {
        // With neither id usable the method only logs, and the caller's callback is never invoked,
        // so a caller waiting on it gets no answer.
        if (TextUtils.isEmpty(groupId) && TextUtils.isEmpty(activityGroupId)) {
            Log.d(
                TAG,
                "group not exist !"
            )
            return
        }
        Log.d(
            TAG,
            "inviteInGroup, groupId=$groupId, activityGroupId=$activityGroupId, json=$json"
        )
        // The activity-group path wraps the caller's callback to add logging; the result is
        // forwarded before the log line, and a null callback is tolerated through the safe call.
        if (!TextUtils.isEmpty(activityGroupId)) {
            val baseImManagerImpl =
                TencentImManagerImpl.newInstance()
            baseImManagerImpl.inviteInGroup(
                activityGroupId,
                memberListHelper?.getMemberIdsList(),
                json,
                true,
                30,
                object : IIMService.IIMActionCallback<String?> {
                    override fun onSuccess(msg: String?, t: String?) {
                        callback?.onSuccess(msg, t)
                        Log.d(
                            TAG,
                            "inviteInGroup by activity_group_id onSuccess, activityGroupId=$activityGroupId"
                        )
                    }

                    override fun onFailure(code: Int, reason: String?) {
                        callback?.onFailure(code, reason)
                        Log.d(
                            TAG,
                            "inviteInGroup by activity_group_id onFailure, activityGroupId=$activityGroupId, code=$code, reason=$reason"
                        )
                    }
                })
        } else {
            // The plain group path hands the caller's callback straight to the IM layer, so its
            // outcome is not logged here.
            val baseImManagerImpl =
                TencentImManagerImpl.newInstance()
            baseImManagerImpl.inviteInGroup(
                groupId,
                memberListHelper?.getMemberIdsList(),
                json,
                true,
                30,
                callback
            )
        }
    }

    /**
     * Returns null when no SHARE_FILE wrapper is registered; otherwise whatever
     * updateFileShowState returns is passed back unchanged.
     */
    fun reportVideoStateChange(
        roomId: String?,
        fileKey: String?,
        state: Int,
        position: Int,
        docPage: Int
    ): Boolean? {
        val shareFileHttpMethodWrapper: ShareFileHttpMethodWrapper? =
            HttpApi.get(HttpModule.SHARE_FILE)
        var result: Boolean? = null
        if (shareFileHttpMethodWrapper != null) {
            val miteeUserInfo =
                UserInfoHelper.getMiteeUserInfo()
            // Without stored user info the token is null, and it is still passed to
            // updateFileShowState.
            val access_token = miteeUserInfo?.access_token
            val updateFileStateBody = UpdateFileStateBody()
            updateFileStateBody.room_id = roomId
            updateFileStateBody.file_key = fileKey
            // Only the video fields and the page number are set here; scale and offsets are left
            // as ShowState creates them.
            val showState = ShowState()
            showState.video_play_state = state
            showState.video_position = position
            showState.doc_page_num = docPage
            updateFileStateBody.show_state = showState
            result = shareFileHttpMethodWrapper.updateFileShowState(
                access_token,
                updateFileStateBody
            )
        }
        return result
    }

    /**
     * Same flow as reportVideoStateChange, but the ShowState carries the zoom scale and x/y
     * offsets from the ImageScaleEvent plus the page, with the video fields left unset.
     */
    fun reportImageStateChange(roomId: String?, fileKey: String?, docPage: Int, ev: ImageScaleEvent): Boolean? {
        var result: Boolean? = null
        val shareFileHttpMethodWrapper: ShareFileHttpMethodWrapper? = HttpApi.get(HttpModule.SHARE_FILE)
        if (shareFileHttpMethodWrapper != null) {
            val miteeUserInfo = UserInfoHelper.getMiteeUserInfo()
            val access_token = miteeUserInfo?.access_token
            val updateFileStateBody = UpdateFileStateBody()
            updateFileStateBody.room_id = roomId
            updateFileStateBody.file_key = fileKey
            val showState = ShowState()
            showState.scale = ev.scale
            showState.offset_x = ev.offset_x
            showState.offset_y = ev.offset_y
            showState.doc_page_num = docPage
            updateFileStateBody.show_state = showState
            result = shareFileHttpMethodWrapper.updateFileShowState(access_token, updateFileStateBody)
        }
        return result
    }
}
