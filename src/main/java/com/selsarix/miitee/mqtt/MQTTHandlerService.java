/*
 * Base IntentService that, for each queued intent, first promotes itself to a silent,
 * low-importance foreground notification on Android 8 and later. It then reads the topic and
 * message extras and hands them to onMqttMessage for subclasses to handle.
 */
package com.selsarix.miitee.mqtt;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.Nullable;

public class MQTTHandlerService extends IntentService {

    @Override
    protected final void onHandleIntent(@Nullable Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                String channelId = "40";
                String channelName = "App Service";
                NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
                channel.setSound(null, null);

                notificationManager.createNotificationChannel(channel);
                Notification notification = new Notification.Builder(this, channelId).build();
                // A failure to go foreground is only logged, so the message is still delivered to
                // onMqttMessage.
                startForeground(2, notification);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String topic = intent.getStringExtra("topic");
        String message = intent.getStringExtra("message");
        onMqttMessage(topic, message);
    }

    /**
     * The default handler does nothing, and onHandleIntent ignores the returned value.
     */
    protected boolean onMqttMessage(String topic, String message) {
        return false;
    }

    /**
     * Only subclasses can create an instance.
     */
    protected MQTTHandlerService() {
        super(null);
    }

}
