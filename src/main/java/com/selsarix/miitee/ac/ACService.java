/*
 * Android service that, when started with a non-null intent, posts an ACEvent with key 1 on the
 * default EventBus and then opens ACWebViewActivity. On Android O and later it puts itself in the
 * foreground in onCreate, with a notification built on its own channel. onDestroy leaves the
 * foreground state and removes that notification.
 */
package com.selsarix.miitee.ac;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.Process;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.selsarix.miitee.bleserver.base.ACEvent;
import com.selsarix.miitee.login.ACWebViewActivity;

import org.greenrobot.eventbus.EventBus;

public class ACService extends Service {

    private static final String TAG = ACService.class.getSimpleName();


    /**
     * Returning null means no client can bind, so the service is reached only through start
     * requests handled in onStartCommand.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * On O and later a channel with id "23" and IMPORTANCE_NONE is created before the builder is
     * tied to it, because O requires a channel for every notification; earlier versions use the
     * builder without a channel.
     */
    @SuppressLint("WrongConstant")
    @RequiresApi(api = 16)
    private static Notification createForegroundNotification(Service service) {
        Notification notification;
        Notification.Builder mBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "23";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    "App Service",
                    NotificationManager.IMPORTANCE_NONE);
            NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
            mBuilder = new Notification.Builder(service, NOTIFICATION_CHANNEL_ID);

        } else {
            mBuilder = new Notification.Builder(service);
        }
        mBuilder.setContentTitle("服务运行于前台")
                .setContentText("service被设为前台进程")
                .setTicker("service正在后台运行...")
                .setPriority(Notification.PRIORITY_MAX)
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_ALL);
        notification = mBuilder.build();
        // Assigning flags replaces every flag the builder set with FLAG_AUTO_CANCEL alone.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        return notification;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "on onCreate in ACService");
        // Only O and later promote the service to the foreground here, and the process id is used
        // as the notification id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //让当前服务运行于前台
            startForeground(Process.myPid(), createForegroundNotification(this));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();//执行销毁代码
        // Passing true also removes the notification shown by startForeground.
        stopForeground(true);//退出前台状态并移除通知
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand in ACService");
        // A null intent skips the event and the activity and returns the default start mode.
        if(intent == null){
            return super.onStartCommand(intent, flags, startId);
        }
        String action = intent.getAction();
        Log.d(TAG, "action in ACService:" + action);

        ACEvent acEvent = new ACEvent();
        acEvent.key = 1;
        EventBus.getDefault().post(acEvent);

        ACWebViewActivity.start(getApplicationContext(), ACWebViewActivity.class);

        // START_NOT_STICKY asks the system not to recreate the service after it is killed unless
        // new start requests are pending.
        return START_NOT_STICKY;
    }
}
