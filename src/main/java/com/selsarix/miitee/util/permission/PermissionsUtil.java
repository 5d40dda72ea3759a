/*
 * Runs a permission request in two steps linked by an integer key. requestPermission answers
 * inline when nothing is missing. Otherwise it stores the listener under a new key and starts
 * PermissionActivity with the permissions and the key as extras. That activity asks the system,
 * closes, and calls deliver on the shared instance, which removes the listener and reports the
 * result.
 */
package com.selsarix.miitee.util.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Checks and requests runtime permissions from any context. A request whose permissions are all
 * held answers at once; otherwise a transparent PermissionActivity asks the user, so the caller's
 * own activity needs no result forwarding.
 */
public class PermissionsUtil {
    private static final PermissionsUtil instance = new PermissionsUtil();
    private static final String EXTRA_PERMISSIONS = "permissions";
    private static final String EXTRA_KEY = "key";

    /**
     * Guarded by its own lock so that concurrent requests get distinct keys; a listener stays here
     * until its result is delivered.
     */
    private final Map<Integer, PermissionListener> listeners = new HashMap<>();
    private int nextKey = 0;

    public static PermissionsUtil getInstance() {
        return instance;
    }

    public boolean hasPermission(Context context, String... permissions) {
        return deniedOf(context, permissions).length == 0;
    }

    public boolean hasPermissions(Context context, String[] permissions) {
        return hasPermission(context, permissions);
    }

    public void requestPermission(Context context, PermissionListener listener, String... permissions) {
        if (hasPermission(context, permissions)) {
            // Called on the caller's thread before any activity starts; an empty permission list
            // also lands here.
            listener.permissionGranted(permissions);
            return;
        }
        int key;
        synchronized (listeners) {
            // Keys start at 0 and only grow, so the -1 from a missing extra never matches a
            // listener.
            key = nextKey++;
            listeners.put(key, listener);
        }
        Intent intent = new Intent(context, PermissionActivity.class)
                .putExtra(EXTRA_PERMISSIONS, permissions)
                .putExtra(EXTRA_KEY, key);
        if (!(context instanceof Activity)) {
            // Starting an activity from a service or application context requires NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void requestPermissions(Context context, PermissionListener listener, String[] permissions) {
        requestPermission(context, listener, permissions);
    }

    public void request(Context context, PermissionListener listener, String[] permissions) {
        requestPermission(context, listener, permissions);
    }

    private static String[] deniedOf(Context context, String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied.toArray(new String[0]);
    }

    /** Delivers the result of one request to its listener, once. */
    private void deliver(Context context, int key, String[] permissions) {
        PermissionListener listener;
        synchronized (listeners) {
            // Removing under the lock means a second result for the same key finds nothing and
            // reports nothing.
            listener = listeners.remove(key);
        }
        if (listener == null) return;
        // Checks the actual grants again instead of reading grantResults: asking for CAMERA and
        // RECORD_AUDIO with only CAMERA allowed reports permissionDenied with RECORD_AUDIO alone.
        String[] denied = deniedOf(context, permissions);
        if (denied.length == 0) {
            listener.permissionGranted(permissions);
        } else {
            listener.permissionDenied(denied);
        }
    }

    /** Asks the system for the permissions and closes itself with the answer. */
    public static class PermissionActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
            if (permissions == null) {
                finish();
                return;
            }
            // When the activity is recreated, for example on rotation, the system request is still
            // pending, so it is not made again.
            if (savedInstanceState == null) {
                requestPermissions(permissions, 1);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            finish();
            // Zero animations keep the exit of the transparent activity invisible.
            overridePendingTransition(0, 0);
            // Runs right away even though finish was called first, because finish only schedules
            // the close.
            getInstance().deliver(this, getIntent().getIntExtra(EXTRA_KEY, -1),
                    getIntent().getStringArrayExtra(EXTRA_PERMISSIONS));
        }
    }
}
