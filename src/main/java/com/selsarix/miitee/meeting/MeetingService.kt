/*
 * Keeps one ongoing meeting notification tied to a started service that can be moved into and out
 * of the foreground. Callers use the companion's showNotification or hideNotification, which put a
 * command string under the doWhat extra and start the service; a show request on Android 8.0 and
 * later starts it as a foreground service. onCreate sets up the channel and a single notification
 * builder per service instance, and onStartCommand reuses that builder for every command. Both
 * commands use the same notification ID, so hiding removes exactly the notification that showing
 * posted.
 */
package com.selsarix.miitee.meeting

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.IBinder
import android.text.TextUtils
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.selsarix.miitee.MyApplication
import com.selsarix.miitee.R

class MeetingService : Service() {
    companion object {
        /**
         * Public because NotificationHelper checks this same channel's state, so the channel that
         * is created here and the channel that is checked stay the same only while both use this
         * constant.
         */
        val DEFAULT_CHANNEL_ID = "meeting-channel-id"
        private val TAG = "MiteeService"
        /**
         * Extra name for the command; onStartCommand acts only when its value equals
         * SHOW_NOTIFICATION or HIDE_NOTIFICATION, and any other value or a missing extra does
         * nothing.
         */
        private val KEY = "doWhat"
        private val SHOW_NOTIFICATION = "showNotification"
        private val HIDE_NOTIFICATION = "hideNotification"

        fun showNotification(context: Context){
            start(context, SHOW_NOTIFICATION, true)
        }

        fun hideNotification(context: Context){
            start(context, HIDE_NOTIFICATION, false)
        }

        /**
         * Only a show request on API 26 or later goes through startForegroundService, which
         * obliges the service to call startForeground soon after; the show branch of
         * onStartCommand does that. Any exception from either start call is caught and printed, so
         * the caller gets no signal that the start failed.
         */
        private fun start(context: Context, extra: String, isForeground: Boolean){
            val intent = Intent()
            intent.setClass(context, MeetingService::class.java)
            intent.putExtra(KEY, extra)
            intent.putExtra("foreground", isForeground)
            // Android 8.0以上前台service启动
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isForeground) {
                Log.d(TAG, "start MeetingService by ForegroundService with extra : $extra")
                try {
                    context.startForegroundService(intent)
                }catch (e: Exception){
                    e.printStackTrace()
                }
            } else {
                Log.d(TAG, "start MeetingService by Service with extra : $extra")
                try {
                    context.startService(intent)
                }catch (e: Exception){
                    e.printStackTrace()
                }
            }
        }
    }

    private val profileName: String = "meeting-service"
    /**
     * Resolved when the service object is constructed, so MyApplication's context must already be
     * available at that point.
     */
    private val channelName: String = MyApplication.getContext().getString(R.string.miitee_meeting_notification)
    /**
     * Shared by notify, startForeground and cancel so that all three act on the same notification.
     */
    private val NOTIFICATION_ID = 1
    /**
     * Stays null below API 26, where notification channels do not exist.
     */
    private var channelID: String? = null
    private var builer: NotificationCompat.Builder? = null
    private var firstTimeRun = true
    private var hasShowForeground = false
    private var notificationManagerCompat: NotificationManagerCompat? = null

    override fun onCreate() {
        Log.d(TAG, ">>>>>>>>>>>>>>>>>>>  onCreate..")
        super.onCreate()

        // Tapping the notification opens MeetingMainActivity; FLAG_ACTIVITY_NEW_TASK is set
        // because the launch comes from outside an activity, and FLAG_UPDATE_CURRENT lets a
        // matching existing PendingIntent be reused with updated extras.
        val activityIntent = PendingIntent.getActivity(applicationContext, 0, Intent(applicationContext, MeetingMainActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_UPDATE_CURRENT)
        channelID = createNotificationChannel(DEFAULT_CHANNEL_ID, channelName)
        Log.d(TAG, "createNotificationChannel, channelId=$channelID")
        if (channelID == null)
            builer = NotificationCompat.Builder(this)
        else
            builer = NotificationCompat.Builder(this, channelID!!)

        // Ongoing with auto-cancel off, so the user can neither swipe the notification away nor
        // dismiss it by tapping; PRIORITY_MAX affects only pre-8.0 devices, where channel
        // importance does not apply.
        builer?.let {
            it.setWhen(0)
                .setColor(Color.BLUE)
                .setTicker(getString(R.string.forward_success))
                .setContentTitle(getString(R.string.meeting_starting))
                .setContentText(getString(R.string.miitee_click_back_meeting_page))
                .setContentIntent(activityIntent)
                .setSmallIcon(R.mipmap.logo_mini)
                .setAutoCancel(false)
                .setOngoing(true)
                .setPriority(Notification.PRIORITY_MAX)
        }

        notificationManagerCompat = NotificationManagerCompat.from(this)
    }

    /**
     * On API 26 and later this registers the channel with high importance and returns its id;
     * otherwise it returns null. Registering an id that already exists keeps the user's importance
     * setting rather than resetting it.
     */
    private fun createNotificationChannel(channelId: String, channelName: String): String? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val chan: NotificationChannel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH)
            // On a secure lock screen, only a redacted version of the notification is shown.
            chan.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            val manager: NotificationManager =
                (applicationContext.getSystemService(NOTIFICATION_SERVICE)) as NotificationManager
            manager.createNotificationChannel(chan)
            return channelId
        }
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The intent can be null when the system restarts the service without one; doWhat is then
        // null and neither branch runs.
        val doWhat = intent?.getStringExtra(KEY)
        Log.d(TAG, "onStartCommand doWhat=$doWhat")
        if(SHOW_NOTIFICATION == doWhat){
            // Optional title and content extras overwrite the builder's text; because the builder
            // is kept, an override stays in place for later commands until another one replaces
            // it.
            if (!TextUtils.isEmpty(intent?.getStringExtra("title"))){
                builer?.setContentTitle(intent?.getStringExtra("title"))
            }
            if (!TextUtils.isEmpty(intent?.getStringExtra("content"))){
                builer?.setContentText(intent?.getStringExtra("content"))
            }
            val notification = builer!!.build()


            try {
                Log.d(TAG, "call notify")
                // Posted separately from startForeground, each in its own try block, so the
                // notification still appears if promotion to the foreground throws.
                notificationManagerCompat?.notify(NOTIFICATION_ID, notification)
            }catch (e: Exception){
                e.printStackTrace()
            }

            try {
                Log.d(TAG, "call startForeground")
                // Meets the startForeground obligation created by startForegroundService in the
                // companion's start method.
                startForeground(NOTIFICATION_ID, notification)
                firstTimeRun = false
            }catch(e: Exception){
                e.printStackTrace()
            }

        }else if (HIDE_NOTIFICATION == doWhat){
            Log.d(TAG, "call stopForeground")
            val notification = builer!!.build()

            try {
                Log.d(TAG, "call startForeground")
                // Promotes the service to the foreground with the current notification before
                // taking it down, so the stopForeground(true) below can remove the notification
                // together with the foreground state.
                startForeground(NOTIFICATION_ID, notification)
                firstTimeRun = false
            }catch(e: Exception){
                e.printStackTrace()
            }

            try {
                // Also clears a notification that was posted only through notify because the
                // earlier startForeground failed.
                notificationManagerCompat?.cancel(NOTIFICATION_ID)
            }catch (e: Exception){
                e.printStackTrace()
            }
            try {
                // Leaves the service running, so a later show command reuses the same instance and
                // builder instead of creating new ones.
                stopForeground(true)
            }catch (e: Exception){
                e.printStackTrace()
            }

        }
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        Log.d(TAG, ">>>>> onDestroy..")
        super.onDestroy()
    }

    /**
     * Start-only service; binding returns no interface.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }
}
