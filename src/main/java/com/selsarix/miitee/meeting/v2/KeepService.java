/*
 * Runs as a started, non-bindable service. When given a non-null intent on API O or later, it
 * creates a silent notification channel "40" and promotes itself to the foreground with an empty
 * notification. It returns START_STICKY so the system restarts it after it is killed.
 */
package com.selsarix.miitee.meeting.v2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

public class KeepService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("MiteeRoom", "KeepService onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("MiteeRoom", "KeepService onStartCommand");
        super.onStartCommand(intent, flags, startId);
        // A restart under START_STICKY can deliver a null intent; in that case no foreground
        // notification is posted.
        if (intent != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel;
                NotificationManager manager = (NotificationManager)
                        getSystemService(NOTIFICATION_SERVICE);
                channel = new NotificationChannel(
                        "40",
                        "App Service", NotificationManager.IMPORTANCE_DEFAULT);
                // Clearing the sound keeps the foreground notification silent.
                channel.setSound(null, null);

                manager.createNotificationChannel(channel);
                Notification.Builder builder = new Notification.Builder(this, "40");
                Notification notification = builder.build();

                // The notification ID is 2; it must be non-zero for startForeground.
                startForeground(2, notification);
            }
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; only startService starts this service.
        return null;
    }
}
