/*
 * Runs once on a background thread. It writes shareInfo into the activity only on a successful,
 * non-empty answer, so it never clears a value already there.
 */
package com.selsarix.miitee.meeting

import android.util.Log

import com.selsarix.miitee.config.AppConfig
import com.selsarix.mitee.http.HttpApi
import com.selsarix.mitee.http.HttpModule
import com.selsarix.mitee.user.UserInfoHelper

/**
 * Fetches the room's share info (link and invite text) ahead of the invite dialog, on the IO
 * thread. A failure leaves shareInfo null and the dialog asks again itself.
 */
class PreloadShareInfoTask(private val activity: MeetingMainActivity) : Runnable {

    override fun run() {
        // A null ROOM module gives a null resp, and nothing is stored.
        val resp = HttpApi.get(HttpModule.ROOM)?.getShareRoom(UserInfoHelper.getMiteeUserInfo()?.access_token, activity.roomId, AppConfig.CLIENT_ID)
        Log.d("MiteeInvite", "preloadShareInfo, roomId=${activity.roomId}, resp=$resp")
        if (resp != null && resp.isSuccess && resp.data != null) {
            activity.shareInfo = resp.data
        }
    }
}
