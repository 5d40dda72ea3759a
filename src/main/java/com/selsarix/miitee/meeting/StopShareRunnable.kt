/*
 * Tells the server to stop showing the current shared file in the room. The result is then passed
 * to StopShareResultRunnable on the UI thread, which runs func.
 */
package com.selsarix.miitee.meeting

import android.util.Log
import com.selsarix.mitee.http.HttpEngine
import com.selsarix.mitee.http.HttpModule
import com.selsarix.mitee.http.method.wrapper.ShareFileHttpMethodWrapper
import com.selsarix.mitee.http.utils.MiteeUIThread
import com.selsarix.mitee.user.UserInfoHelper

class StopShareRunnable(val activity: MeetingMainActivity,
                        val func: () -> Unit) : Runnable {

    override fun run() {
        // If the request or the cast throws, the error is only logged and no result runnable is
        // posted, so func is never called.
        try {
            val ret = (HttpEngine.default.get(HttpModule.SHARE_FILE) as ShareFileHttpMethodWrapper?)?.updateShowFileStatus(
                UserInfoHelper.getMiteeUserInfo()?.access_token,
                activity.roomId,
                activity.currShareFileKey,
                0
            )

            MiteeUIThread.execute(StopShareResultRunnable(this, ret))
        } catch (e: Exception) {
            Log.d(activity.TAG, "stopShare failed reason : $e")
        }
    }
}
