/*
 * Builds the progress notification that DownloadBuilder.download posts each time the percent
 * changes, unless a downloading dialog is showing. The setters fill fields that build reads again
 * on every call. On Android O and later, build also creates the channel, then returns a
 * notification with a fixed 0 to 100 bar. create is the entry point.
 */
package com.selsarix.miitee.versionchecklib.v2.builder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.RingtoneManager;
import android.os.Build;

/**
 * The notification that shows the download's progress.
 */
public class NotificationBuilder {
    private static final String CHANNEL_ID = "version_service_id";

    /**
     * ringtone chooses both the channel and its importance, and it adds a sound to the build at
     * progress 0.
     */
    private boolean ringtone;
    private int icon;
    private String ticker;
    private String contentTitle;
    private String contentText;

    public static NotificationBuilder create() {
        return new NotificationBuilder();
    }

    public NotificationBuilder setRingtone(boolean ringtone) {
        this.ringtone = ringtone;
        return this;
    }

    public NotificationBuilder setIcon(int icon) {
        this.icon = icon;
        return this;
    }

    public NotificationBuilder setTicker(String ticker) {
        this.ticker = ticker;
        return this;
    }

    public NotificationBuilder setContentTitle(String contentTitle) {
        this.contentTitle = contentTitle;
        return this;
    }

    public NotificationBuilder setContentText(String contentText) {
        this.contentText = contentText;
        return this;
    }

    /**
     * The notification at this progress (percent); the ringtone sounds once, when it starts.
     */
    Notification build(Context context, int progress) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Ringing and silent use separate channel ids because an app cannot change a channel's
            // importance after creating it.
            String channelId = ringtone ? CHANNEL_ID + "_ringtone" : CHANNEL_ID;
            // The channel name is contentTitle. Creating a channel again with an existing id does
            // not change its importance, so calling this on every progress step is harmless.
            manager.createNotificationChannel(new NotificationChannel(channelId, contentTitle,
                    ringtone ? NotificationManager.IMPORTANCE_DEFAULT : NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, channelId);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(icon)
                .setTicker(ticker)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setProgress(100, progress, false)
                .setOnlyAlertOnce(true);
        // The sound is set only on a build at progress 0. fetch reports 0 first while under 1
        // percent, and reports it throughout when the length is unknown.
        if (ringtone && progress == 0) {
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }
        return builder.build();
    }
}
