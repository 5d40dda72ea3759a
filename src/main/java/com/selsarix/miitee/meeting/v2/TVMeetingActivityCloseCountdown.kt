/*
 * Asks the report API to abort the current room's close countdown with the current user's token;
 * only a true success result dismisses the countdown dialog, on the UI scope.
 */
package com.selsarix.miitee.meeting.v2

import android.util.Log
import com.selsarix.miitee.util.UI
import com.selsarix.mitee.http.ApiFactory
import com.selsarix.mitee.http.HttpConfig2
import com.selsarix.mitee.user.UserManager
import kotlinx.coroutines.CoroutineScope

internal fun TVMeetingActivity.abortCloseCountdown(coroutineScope: CoroutineScope) {
    var result = ApiFactory.createReportApi(HttpConfig2.DEFAULT)?.abortCloseCountdown(
        UserManager.getCurrentUser()?.access_token, getMeetingDetailInfo()?.roomId
    )?.isSuccess()
    // A null result from any missing step counts as failure and leaves the dialog shown.
    if (result == true) {
        Log.d(TAG, "call abortCloseCountdown success, dismiss dialog now.")

        UI.launchUi(coroutineScope) {
            dismissCloseCountdown()
        }
    }
}
