/*
 * Shares a ShareRoom's full text by launching one named activity of the app with package
 * flyBookPkg, using a plain-text ACTION_SEND intent. The install check runs first, so a missing
 * app shows a toast instead of starting the activity.
 */
package com.selsarix.miitee.share

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.util.Log
import com.selsarix.miitee.R
import com.selsarix.miitee.util.AppUtils
import com.selsarix.miitee.util.ToastUtils
import com.selsarix.mitee.http.data.room.ShareRoom
import com.umeng.socialize.UMShareListener

class FlyBookHelper {
    companion object {
        const val flyBookPkg = "com.ss.android.lark"
        /**
         * Addressed by explicit component, so this class name must exist in the installed app; if
         * it does not, startActivity throws ActivityNotFoundException, which is not caught here.
         */
        const val flyBookMainActivity = "com.ss.android.lark.share.impl.systemshare.ShareActivity"

        fun shareFlyBook(activity: Activity, room: ShareRoom?, listener: UMShareListener?) {
            if (room == null) {
                return
            }

            Log.d("MiteeShare", "shareFlyBook =" + room.toString())

            if (!AppUtils.checkAppInstalled(activity, flyBookPkg)) {
                ToastUtils.getInstance().showGlobalShort(
                    activity.applicationContext.getString(R.string.please_install_app)
                )
                return
            }

            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            // The explicit component skips the system chooser and sends straight to this one
            // activity.
            intent.component = ComponentName(flyBookPkg, flyBookMainActivity)
            // A single assignment sets every flag, so no earlier flags on the intent survive.
            intent.flags =
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_FORWARD_RESULT or Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_GRANT_READ_URI_PERMISSION
            intent.type = "text/plain"
            // The text travels only in EXTRA_TEXT; no URI or stream is attached.
            intent.putExtra(Intent.EXTRA_TEXT, room.full_text)
            activity.startActivity(intent)
        }

    }
}
