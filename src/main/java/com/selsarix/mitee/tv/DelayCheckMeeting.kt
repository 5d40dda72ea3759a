/*
 * Fetches the current activity with the stored access token. On a successful non-empty reply, it
 * posts a join request over EventBus; a null, failed or empty reply does nothing.
 */
package com.selsarix.mitee.tv

import android.util.Log
import com.selsarix.mitee.http.ApiFactory
import com.selsarix.mitee.http.HttpConfig2
import com.selsarix.mitee.user.UserManager
import org.greenrobot.eventbus.EventBus

/**
 * 检查是否有正在进行的会议
 */
internal fun MiteeTVActivity.delayCheckMeeting() {
    val mActivitiesResponse = ApiFactory.getApi(HttpConfig2.ACTIVITY)
            ?.getCurrentActivity(UserManager.getMiteeUserInfo()?.access_token)
    Log.d(LOG_TAG, "MiteeMainActivity getCurrentActivity resp=${mActivitiesResponse}")
    mActivitiesResponse?.let {
        if (it.isSuccess) {
            it.data?.let {
                if (it.isNotEmpty()) {
                    // Only the first entry's room is used; later entries are ignored.
                    val id = it.get(0).room_id
                    Log.d(
                        LOG_TAG, "request join meeting, room_id=${id}" +
                                ", xIsResumed=${xIsResumed}, isFinishing=${isFinishing}"
                    )
                    // The request is posted only while xIsResumed holds and the activity isn't
                    // finishing; otherwise the reply is dropped.
                    if (xIsResumed && !isFinishing) {
                        EventBus.getDefault().post(MiteeRequestJoinEvent(id, null, null))
                    }
                }
            }
        }
    }
}
