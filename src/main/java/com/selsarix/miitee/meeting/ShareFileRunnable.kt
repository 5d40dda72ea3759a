/*
 * Shares a file chosen from the file list into the room over HTTP, timing the request. It then
 * posts a success or failure runnable to MiteeUIThread. Each posted runnable receives this task so
 * it can read the activity and the file.
 */
package com.selsarix.miitee.meeting

import android.os.SystemClock
import android.util.Log
import com.selsarix.miitee.data.cloud.FileData
import com.selsarix.mitee.http.HttpEngine
import com.selsarix.mitee.http.HttpModule
import com.selsarix.mitee.http.method.wrapper.ShareFileHttpMethodWrapper
import com.selsarix.mitee.http.utils.MiteeUIThread
import com.selsarix.mitee.user.UserInfoHelper

class ShareFileRunnable(val activity : MeetingMainActivity, val data : FileData) : Runnable {

    override fun run() {
        // uptimeMillis is monotonic, so wall-clock changes do not affect the logged cost; for
        // example, a start of 1000 and an end of 1250 logs a cost of 250ms.
        val startTime = SystemClock.uptimeMillis()

        val ret = (HttpEngine.default.get(HttpModule.SHARE_FILE) as ShareFileHttpMethodWrapper?)?.shareFileToRoom(
                UserInfoHelper.getMiteeUserInfo()?.access_token,
                data.file_key,
                activity.roomId,
                1,
                1,
                activity.getShowState(activity.getFileCategory(data))
        )

        Log.d(activity.TAG, "shareFileToRoom ret = $ret, cost ${SystemClock.uptimeMillis() - startTime}ms.")

        // Unlike the preview path, false or null (including a missing module) goes to the failure
        // runnable.
        if (ret == true) {
            activity.isClickFile = true
            MiteeUIThread.execute(ShareFileSuccessRunnable(this))
        } else {
            MiteeUIThread.execute(ShareFileFailureRunnable(this))
        }
    }
}
