/*
 * Tells the server on a background thread that the user is leaving a room or an activity, and
 * tracks ids in exitMeetingList. An id is removed from the shared set only when the response
 * reports success, so failed or throwing requests leave it in place. Both methods return at once,
 * and results are only logged.
 */
package com.selsarix.miitee.util

import android.util.Log

import com.alibaba.fastjson.JSON
import com.selsarix.mitee.http.HttpApi
import com.selsarix.mitee.http.HttpEngine
import com.selsarix.mitee.http.HttpModule
import com.selsarix.mitee.http.data.base.MiteeBaseResp
import com.selsarix.mitee.http.method.wrapper.ActivityHttpMethodWrapper
import com.selsarix.mitee.http.utils.MiteeIOThread
import com.selsarix.mitee.user.UserInfoHelper

import java.util.HashSet

object MeetingManager {

    /**
     * Holds room ids and activity ids in a single set, and entries are removed after a successful
     * exit call.
     */
    val exitMeetingList = HashSet<String>()

    fun exitMeeting(roomId: String){
        MiteeIOThread.execute {
            try {
                // A missing ROOM module gives a null resp, which the success check below treats as
                // failure.
                val resp =
                    HttpEngine.default.get(HttpModule.ROOM)?.destroyMiteeRoomSyn(UserInfoHelper.getMiteeUserInfo().access_token, roomId);
                Log.d(M_TAG, "destroy room ret = " + JSON.toJSONString(resp))
                if(resp?.isSuccess == true) {
                    exitMeetingList.remove(roomId)
                }
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
            }
        }

    }


    /**
     * isCreateUid chooses the call: true destroys the activity, while false, the default, only
     * leaves it. Either way the id is dropped from exitMeetingList only on success.
     */
    fun exitActivity(activityId: String, isCreateUid: Boolean = false){
        MiteeIOThread.execute {
            try {
                var resp :MiteeBaseResp<Void?>? = null
                if(isCreateUid){
                    resp = HttpApi.get<ActivityHttpMethodWrapper>(HttpModule.ACTIVITY)?.destroyMiteeActivitySyn(UserInfoHelper.getMiteeUserInfo().access_token, activityId);
                }else{
                    resp = HttpApi.get<ActivityHttpMethodWrapper>(HttpModule.ACTIVITY)?.leaveMiteeActivitySyn(UserInfoHelper.getMiteeUserInfo().access_token, activityId);
                }
                Log.d(M_TAG, "destroy room ret = " + JSON.toJSONString(resp))
                if(resp?.isSuccess == true) {
                    exitMeetingList.remove(activityId)
                }
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
            }
        }

    }


}
