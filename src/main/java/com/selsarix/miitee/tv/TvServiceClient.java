/*
 * Binds the app's own MiiteeTVImService with BIND_AUTO_CREATE and forwards room joins to it over
 * its AIDL interface. bindTvService only starts the bind. The connection callback then stores the
 * proxy and reports onBindSuccess, and enterRoom reaches the service only after that. A disconnect
 * clears the proxy and reports onUnbindTvService.
 */
package com.selsarix.miitee.tv;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.selsarix.miitee.tv.aidl.IMiiteeTVImService;
import com.selsarix.mitee.tv.MiiteeTVImService;

/**
 * MQTTService's way into the large-screen app: binds MiiteeTVImService and hands it the rooms to
 * join.
 */
public class TvServiceClient {
    private static final String TAG = "MiteeTV";

    public interface Callback {
        void onBindSuccess();

        void onUnbindTvService();
    }

    private final Context context;
    private final Callback callback;
    private IMiiteeTVImService service;
    /**
     * True from an accepted bindService call until the connection arrives or unbindTvService runs.
     * It covers the gap before onServiceConnected, so a repeated bind is skipped and an early
     * unbind still unregisters.
     */
    private boolean binding;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Log.d(TAG, "TvServiceClient onServiceConnected : " + name);
            binding = false;
            service = IMiiteeTVImService.Stub.asInterface(binder);
            callback.onBindSuccess();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "TvServiceClient onServiceDisconnected : " + name);
            service = null;
            callback.onUnbindTvService();
        }
    };

    public TvServiceClient(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    public boolean isBound() {
        return service != null;
    }

    public void bindTvService() {
        if (service != null || binding) {
            return;
        }
        // bindService returns false when the service can't be bound, which leaves binding false so
        // a later call tries again. On true, the result arrives later through onServiceConnected.
        binding = context.bindService(new Intent(context, MiiteeTVImService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public void unbindTvService() {
        // Unbinds only while a bind is live or pending, so calling this twice or before binding
        // does nothing, and unbindService is never given an unregistered connection, which would
        // throw.
        if (service != null || binding) {
            context.unbindService(connection);
            service = null;
            binding = false;
        }
    }

    public void enterRoom(String roomId, String inviter, String traceparent) {
        // Before the proxy is stored, the join is logged and dropped, not queued, so it has to be
        // made again after onBindSuccess.
        if (service == null) {
            Log.d(TAG, "enterRoom " + roomId + " before the service is bound");
            return;
        }
        try {
            service.startImInitAndJoinMeeting(roomId, inviter, traceparent);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
