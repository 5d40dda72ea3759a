/*
 * Started, unbound service that shows or hides one LaserPaintDialog, created in onCreate,
 * according to the "what" string extra of each start intent. "start" shows it and "stop" dismisses
 * it. A null intent or any other value leaves the dialog as it is.
 */
package com.selsarix.mitee.tv.ble.laser;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class LaserPaintDialogService extends Service {
    private String tag = "LaserPaint";


    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so clients must drive the service through startService
        // intents.
        return null;
    }

    LaserPaintDialog dialog;

    @Override
    public void onCreate() {
        super.onCreate();
        dialog = new LaserPaintDialog(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(tag, "caj start: LaserPaintDialogService");

        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        String what = intent.getStringExtra("what");
        Log.d(tag, "onStartCommand what=" + what);


        if ("start".equals(what)) {

            dialog.show();


        } else if ("stop".equals(what)) {
            dialog.dismiss();
        }

        // Not sticky: after the process is killed, the system does not recreate the service just
        // to deliver a null intent.
        return Service.START_NOT_STICKY;
    }

}
