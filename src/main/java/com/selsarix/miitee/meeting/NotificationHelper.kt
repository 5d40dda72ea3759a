/*
 * Decides whether the app may show meeting notifications, which requires both the app-wide switch
 * and the MeetingService channel to be enabled. checkNotifcation only reports that state;
 * checkNotificationWithUI also asks the user once through an SDialog. A flag stored with SpUtil
 * records that the dialog has been shown, so later calls only return false. The dialog is created
 * lazily and kept by the helper, so repeated calls on one instance reuse it.
 */
package com.selsarix.miitee.meeting

import android.content.Context
import android.util.Log
import android.view.View
import com.selsarix.miitee.R
import com.selsarix.miitee.dialog.SDialog
import com.selsarix.mitee.user.utils.SpUtil

class NotificationHelper (val context: Context){
    private val TAG = "Mitee"
    private val KEY_HAS_SHOWN_NOTIFICATION = "key_show_notification_flag"
    private var notificationDialog: SDialog? = null
    fun checkNotifcation() :Boolean{
        val hasPermission = NotificationUtils.isNotificationEnabled(context)
        // Below Android 8.0, or before the channel exists, this falls back to the app-wide value,
        // so the combined result reduces to hasPermission alone.
        val hasChannelPermission = NotificationUtils.isNotificationChannelEnabled(context, MeetingService.DEFAULT_CHANNEL_ID)
        Log.d(TAG, "check notification permission, allPermission=$hasPermission, channelPermission=$hasChannelPermission")
        return (hasPermission && hasChannelPermission)
    }
    fun checkNotificationWithUI() :Boolean{
        val hasPermission = NotificationUtils.isNotificationEnabled(context)
        val hasChannelPermission = NotificationUtils.isNotificationChannelEnabled(context, MeetingService.DEFAULT_CHANNEL_ID)
        Log.d(TAG, "check notification permission, allPermission=$hasPermission, channelPermission=$hasChannelPermission")
        if(hasPermission && hasChannelPermission){
            return true
        }

        // 仅弹一次通知授权弹框
        val hasShownNotification = SpUtil.getBoolean(context, KEY_HAS_SHOWN_NOTIFICATION, false)
        if (hasShownNotification) {
            Log.d(TAG, "already showed notification request dialog, not show again.")
            return false
        }

        if(notificationDialog == null){
            // The listener is built only once, so it keeps the hasPermission and
            // hasChannelPermission values from the call that created the dialog. When leftButton1
            // is false, the app-wide settings page takes precedence, because channel settings have
            // no effect while all notifications are off.
            notificationDialog = SDialog(context,
                context.getString(R.string.permission_notification_tips),
                R.string.not_allowed,
                R.string.allowed,
                object : SDialog.SDialog2Listener{
                    override fun onClick(leftButton1: Boolean, view: View?){
                        if(!leftButton1){
                            if(!hasPermission)
                                NotificationUtils.openNotification(context)
                            else if(!hasChannelPermission)
                                NotificationUtils.openNotificationChannel(context, MeetingService.DEFAULT_CHANNEL_ID)
                        }
                    }
                })

            notificationDialog?.setCanceledOnTouchOutside(false)
            // The flag is written on dismissal rather than on show, so the dialog counts as shown
            // only after it has been dismissed, however that happens.
            notificationDialog?.setOnDismissListener { di ->
                // 仅在展示一次通知弹框
                SpUtil.putBoolean(context, KEY_HAS_SHOWN_NOTIFICATION, true)
            }
        }
        notificationDialog?.let {
            if(!it.isShowing){
                it.show()
            }
        }

        // Returns false even while the dialog is up; the result reflects the permission at call
        // time, not the user's later choice.
        return false
    }
}
