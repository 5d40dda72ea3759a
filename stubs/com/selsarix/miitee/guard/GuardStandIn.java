// Stand-in for the guard, the large screen's system app (package com.selsarix.miitee.guard), which
// can't be had here: the service it offers the app (GuardService over AIDL, action
// miitee.action.guard.tv.service). It answers from the device as Robolectric's shadows present it:
// the activity on top, key and click injection into it, the Bluetooth address, the adb setting;
// it keeps the states the app sets (standby, Miitee mode) and the messages it was sent.
package com.selsarix.miitee.guard;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.selsarix.miitee.aidl.GuardService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GuardStandIn extends Service {
    public static final String ACTION = "miitee.action.guard.tv.service";

    /** What the app sent, in order. */
    public final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<>());
    public volatile int frontedCount;
    public volatile boolean standby;
    public volatile String miiteeMode = "0";
    private Activity top;

    private final Application.ActivityLifecycleCallbacks tracker = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityResumed(Activity activity) {
            top = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (top == activity) top = null;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    private final GuardService.Stub binder = new GuardService.Stub() {
        @Override
        public void onMiteeAppFronted() {
            frontedCount++;
        }

        @Override
        public String getStatus() {
            Activity activity = top;
            return activity == null ? "" : activity.getComponentName().getClassName();
        }

        @Override
        public boolean isReady() {
            return true;
        }

        @Override
        public Map sendData(Map params) {
            @SuppressWarnings("unchecked")
            Map<String, String> request = new HashMap<>((Map<String, String>) params);
            received.add(request);
            return answer(request);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        getApplication().registerActivityLifecycleCallbacks(tracker);
    }

    @Override
    public void onDestroy() {
        getApplication().unregisterActivityLifecycleCallbacks(tracker);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private Map<String, String> answer(Map<String, String> request) {
        Map<String, String> out = new HashMap<>();
        if (request.containsKey("getDeviceInfo")) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) out.put("bluetoothMAC", adapter.getAddress());
        }
        if (request.containsKey("getAdb")) {
            out.put("adb_state", String.valueOf(Settings.Global.getInt(getContentResolver(), Settings.Global.ADB_ENABLED, 0)));
        }
        if (request.containsKey("setAdb")) {
            Settings.Global.putInt(getContentResolver(), Settings.Global.ADB_ENABLED, "1".equals(request.get("setAdb")) ? 1 : 0);
        }
        if (request.containsKey("getStandby")) {
            out.put("standby_state", standby ? "1" : "0");
        }
        if (request.containsKey("setStandby")) {
            standby = "1".equals(request.get("setStandby"));
        }
        if (request.containsKey("setMiiteeMode")) {
            miiteeMode = request.get("setMiiteeMode");
        }
        if (request.containsKey("checkUpdate")) {
            // No newer app is offered here.
            sendBroadcast(new Intent("miitee.update.app.action").putExtra("canDownload", false));
        }
        if (request.containsKey("injectKeyEvent")) {
            injectKey(Integer.parseInt(request.get("injectKeyEvent")));
        }
        if (request.containsKey("click")) {
            injectClick(Float.parseFloat(request.get("downX")), Float.parseFloat(request.get("downY")));
        }
        return out;
    }

    private void injectKey(int keyCode) {
        Activity activity = top;
        if (activity == null) return;
        activity.runOnUiThread(() -> {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        });
    }

    private void injectClick(float x, float y) {
        Activity activity = top;
        if (activity == null) return;
        activity.runOnUiThread(() -> {
            long now = SystemClock.uptimeMillis();
            activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        });
    }
}
