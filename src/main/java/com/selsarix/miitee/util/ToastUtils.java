/*
 * Shows toasts from any thread. The text calls skip empty input, pick a short or long duration and
 * run through runOnMain, which runs the work inline on the main thread and posts it from any
 * other. The context is read from UserGlobal only when the toast is built, so a toast asked for
 * before that context is set is dropped. Resource ids are turned into text first, on the calling
 * thread.
 */
package com.selsarix.miitee.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.selsarix.mitee.user.UserGlobal;

/**
 * The app's toasts, shown on the application context from any thread. Empty text shows nothing.
 */
public class ToastUtils {
    private static final ToastUtils instance = new ToastUtils();
    /**
     * Bound to the main looper when the class loads, so posting from a worker thread reaches the
     * UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static ToastUtils getInstance() {
        return instance;
    }

    public void showGlobalShort(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public void showGlobalShort(int resId) {
        showGlobalShort(getText(resId));
    }

    public void showGlobalLong(CharSequence text) {
        show(text, Toast.LENGTH_LONG);
    }

    public void showGlobalLong(int resId) {
        showGlobalLong(getText(resId));
    }

    public void showShort(CharSequence text) {
        showGlobalShort(text);
    }

    public void showLong(CharSequence text) {
        showGlobalLong(text);
    }

    public void showNetErr(CharSequence text) {
        showGlobalShort(text);
    }

    public void showNetErr(int resId) {
        showGlobalShort(resId);
    }

    /** A short toast showing only the given network-quality icon. */
    public void showNetQualityShort(int iconRes) {
        // Built inside runOnMain because a Toast and its view need a looper thread.
        runOnMain(() -> {
            Context context = UserGlobal.appContext;
            if (context == null) return;
            ImageView icon = new ImageView(context);
            icon.setImageResource(iconRes);
            Toast toast = new Toast(context);
            toast.setView(icon);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        });
    }

    private CharSequence getText(int resId) {
        Context context = UserGlobal.appContext;
        // A null result makes show return early, so a resource id shows nothing while there is no
        // context.
        return context == null ? null : context.getText(resId);
    }

    private void show(CharSequence text, int duration) {
        // Checked before any posting, so empty text never costs a trip to the main thread; null
        // counts as empty.
        if (TextUtils.isEmpty(text)) return;
        runOnMain(() -> {
            Context context = UserGlobal.appContext;
            if (context != null) {
                Toast.makeText(context, text, duration).show();
            }
        });
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
