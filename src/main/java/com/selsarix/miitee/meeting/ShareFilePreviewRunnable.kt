/*
 * Shares a previewed file into the meeting room over HTTP and, on success, posts the UI update to
 * MiteeUIThread. The request's result is returned directly, so run waits on it and makes no UI
 * changes itself.
 */
package com.selsarix.miitee.meeting

import android.util.Log
import com.selsarix.miitee.doc.preview.data.FilePreviewData
import com.selsarix.mitee.http.HttpEngine
import com.selsarix.mitee.http.HttpModule
import com.selsarix.mitee.http.method.wrapper.ShareFileHttpMethodWrapper
import com.selsarix.mitee.http.utils.MiteeUIThread
import com.selsarix.mitee.user.UserInfoHelper

class ShareFilePreviewRunnable(val activity: MeetingMainActivity,
                               val data: FilePreviewData?) : Runnable {

    override fun run() {
        // ret is null when the SHARE_FILE module is absent or returns null; the cast throws if the
        // module is some other type.
        val ret = (HttpEngine.default.get(HttpModule.SHARE_FILE) as ShareFileHttpMethodWrapper?)?.shareFileToRoom(
            UserInfoHelper.getMiteeUserInfo()?.access_token,
            data?.fileKey,
            activity.roomId,
            1,
            1,
            activity.getShowState(data?.fileCategory)
        )

        Log.d(activity.TAG, "shareFileToRoom ret = $ret")

        // Only an explicit true counts as success; false or null is only logged, and unlike
        // ShareFileRunnable no failure UI is posted.
        if (ret == true) {
            activity.isClickFile = true
            MiteeUIThread.execute(ShareFilePreviewUiRunnable(this))
        }
    }
}
