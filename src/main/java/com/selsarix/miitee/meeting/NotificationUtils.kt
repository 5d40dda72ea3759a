/*
 * Static helpers that read notification permission state and open the system settings screens
 * where it can be changed. The channel check falls back to the app-wide flag whenever no
 * channel-level answer exists: an empty channel id, Android below 8.0, or a channel that has not
 * been created. The open methods choose the most specific settings page for the case;
 * openNotification chooses by platform level, and openNotificationChannel falls back to it for an
 * empty id. NotificationHelper uses both after asking the user.
 */
package com.selsarix.miitee.meeting

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import androidx.core.app.NotificationManagerCompat

class NotificationUtils {
    companion object {
        private val TAG = "Mitee"
        fun isNotificationEnabled(context: Context): Boolean {
            // Reflects only the app-wide switch, not the state of individual channels.
            val enabled = NotificationManagerCompat.from(context).areNotificationsEnabled()
            Log.d(TAG, "check notification enabled, value=$enabled")
            return enabled
        }

        fun isNotificationChannelEnabled(context: Context, channelId: String): Boolean {
            if (TextUtils.isEmpty(channelId)) {
                return isNotificationEnabled(context)
            }
            // The inner empty check below always passes here, since an empty id already returned
            // above; the channel lookup is the real work.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!TextUtils.isEmpty(channelId)) {
                    val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    val channel = manager.getNotificationChannel(channelId)
                    if(channel == null){
                        Log.d(TAG, "check notification channel enabled, channelId=$channelId, but get channel is null, return app value.")
                        return isNotificationEnabled(context)
                    }else{
                        // A channel the user has turned off has importance IMPORTANCE_NONE, and
                        // any other importance counts as enabled. The app-wide switch is not
                        // included here, so callers combine both checks, as NotificationHelper
                        // does.
                        val value = channel.importance != NotificationManager.IMPORTANCE_NONE
                        Log.d(TAG, "check notification channel enabled, channelId=$channelId, ret=$value, channel.importance=${channel.importance}")
                        return value
                    }
                }
                return isNotificationEnabled(context)
            }
            return isNotificationEnabled(context)
        }

        fun openNotification(context: Context) {
            // On 8.0 and later, this opens the app's own notification page, identified by package
            // name. Older versions have no such page, so it opens the general app details screen
            // through a package: URI instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //直接跳转到应用通知设置的代码：
                val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                context.startActivity(intent)
            } else {
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(Uri.parse("package:${context.packageName}"))
                context.startActivity(intent)
            }
        }

        /**
         * An empty id has no channel page to open, so the call falls back to the app-level page.
         * Otherwise it opens the settings for the single channel named by the package and channel
         * id.
         */
        fun openNotificationChannel(context: Context, channelId: String){
            if(TextUtils.isEmpty(channelId)){
                openNotification(context)
                return
            }
            val intent = Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                .putExtra(Settings.EXTRA_CHANNEL_ID, channelId)
            context.startActivity(intent)
        }
    }

}
