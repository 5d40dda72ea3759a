/*
 * Runs one update check from start to finish. excuteMission fetches the version URL with OkHttp on
 * a worker thread and posts the outcome to the main looper. The RequestVersionListener turns the
 * body into UIData, and a non-null UIData makes this builder the current mission and opens
 * UIActivity. UIActivity later calls download, which writes the file to a ".part" sibling and
 * renames it into place, reports progress to the notification or the listener, and then starts the
 * system installer. The setters fill the fields that these threads and posts read later.
 */
package com.selsarix.miitee.versionchecklib.v2.builder;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.selsarix.miitee.versionchecklib.v2.AllenVersionChecker;
import com.selsarix.miitee.versionchecklib.v2.callback.CustomDownloadingDialogListener;
import com.selsarix.miitee.versionchecklib.v2.callback.CustomVersionDialogListener;
import com.selsarix.miitee.versionchecklib.v2.callback.ForceUpdateListener;
import com.selsarix.miitee.versionchecklib.v2.callback.RequestVersionListener;
import com.selsarix.miitee.versionchecklib.v2.callback.UpdateListener;
import com.selsarix.miitee.versionchecklib.v2.ui.UIActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One check: the version request, then (in UIActivity) the version dialog and the download.
 * Listeners are called on the main thread.
 */
public class DownloadBuilder {
    private static final String TAG = "VersionChecker";
    /**
     * One fixed id means each progress notify replaces the previous notification, and the final
     * cancel removes it.
     */
    private static final int NOTIFICATION_ID = 1;

    /**
     * What a download reports, on the main thread.
     */
    public interface DownloadListener {
        void onProgress(int progress);

        void onDownloaded(File apk);

        void onFailed();
    }

    /**
     * A single client per builder serves both the version request and the download.
     */
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Every listener call is posted through this handler, which is how callers get them on the
     * main thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String requestUrl;
    private final RequestVersionListener requestVersionListener;
    private boolean showDownloadingDialog = true;
    /**
     * The directory download writes into; an apk already there is reused unless forceRedownload is
     * set.
     */
    private String downloadAPKPath;
    /**
     * When false, an apk already at the target path is installed without fetching it again.
     */
    private boolean forceRedownload;
    private NotificationBuilder notificationBuilder;
    private CustomVersionDialogListener customVersionDialogListener;
    private CustomDownloadingDialogListener customDownloadingDialogListener;
    private ForceUpdateListener forceUpdateListener;
    private UpdateListener updateListener;
    private UIData uiData;

    DownloadBuilder(String requestUrl, RequestVersionListener requestVersionListener) {
        this.requestUrl = requestUrl;
        this.requestVersionListener = requestVersionListener;
    }

    public DownloadBuilder setShowDownloadingDialog(boolean showDownloadingDialog) {
        this.showDownloadingDialog = showDownloadingDialog;
        return this;
    }

    public DownloadBuilder setDownloadAPKPath(String downloadAPKPath) {
        this.downloadAPKPath = downloadAPKPath;
        return this;
    }

    public DownloadBuilder setForceRedownload(boolean forceRedownload) {
        this.forceRedownload = forceRedownload;
        return this;
    }

    public DownloadBuilder setNotificationBuilder(NotificationBuilder notificationBuilder) {
        this.notificationBuilder = notificationBuilder;
        return this;
    }

    public DownloadBuilder setCustomVersionDialogListener(CustomVersionDialogListener listener) {
        this.customVersionDialogListener = listener;
        return this;
    }

    public DownloadBuilder setCustomDownloadingDialogListener(CustomDownloadingDialogListener listener) {
        this.customDownloadingDialogListener = listener;
        return this;
    }

    public DownloadBuilder setForceUpdateListener(ForceUpdateListener forceUpdateListener) {
        this.forceUpdateListener = forceUpdateListener;
        return this;
    }

    public DownloadBuilder setUpdateListener(UpdateListener updateListener) {
        this.updateListener = updateListener;
        return this;
    }

    /**
     * True only when the flag is on and a downloading dialog listener is also set. If either is
     * missing, UIActivity starts the download without a dialog, and the notification, if a
     * NotificationBuilder is set, shows the progress.
     */
    public boolean isShowDownloadingDialog() {
        return showDownloadingDialog && customDownloadingDialogListener != null;
    }

    public CustomVersionDialogListener getCustomVersionDialogListener() {
        return customVersionDialogListener;
    }

    public CustomDownloadingDialogListener getCustomDownloadingDialogListener() {
        return customDownloadingDialogListener;
    }

    public ForceUpdateListener getForceUpdateListener() {
        return forceUpdateListener;
    }

    public UpdateListener getUpdateListener() {
        return updateListener;
    }

    public UIData getUiData() {
        return uiData;
    }

    /**
     * Starts the check: asks the version URL, and on an update the listener's UIData opens the
     * version dialog.
     */
    public void excuteMission(Context context) {
        // The application context outlives the caller's activity, and both the worker thread and
        // the later startActivity use it. Starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        Context app = context.getApplicationContext();
        new Thread(() -> {
            String body = null;
            // error starts as the status text, so a non-2xx answer reports for example "HTTP 404".
            // A thrown exception reports its own text instead.
            String error;
            try (Response response = client.newCall(new Request.Builder().url(requestUrl).build()).execute()) {
                error = "HTTP " + response.code();
                if (response.isSuccessful() && response.body() != null) {
                    body = response.body().string();
                }
            } catch (Exception e) {
                error = e.toString();
            }
            // Copied into effectively final locals so the posted lambda can capture them.
            String result = body;
            String message = error;
            main.post(() -> {
                // A null body covers three cases: an exception, a non-2xx status, or a missing
                // body. In each case only onRequestVersionFailure runs.
                if (result == null) {
                    requestVersionListener.onRequestVersionFailure(message);
                    return;
                }
                uiData = requestVersionListener.onRequestVersionSuccess(result);
                if (uiData != null) {
                    // The mission is set before the activity starts because UIActivity.onCreate
                    // reads it. A null UIData from the listener means no update, and nothing
                    // opens.
                    AllenVersionChecker.getInstance().setMission(this);
                    app.startActivity(new Intent(app, UIActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            });
        }, TAG).start();
    }

    /**
     * Downloads the update into downloadAPKPath, with its progress in the notification unless a
     * downloading dialog shows it, then asks the system to install it.
     */
    public void download(Context context, DownloadListener listener) {
        Context app = context.getApplicationContext();
        // This is the uiData stored by excuteMission's success post, so download works only after
        // a successful check.
        String url = uiData.getDownloadUrl();
        // The name is the URL's last path segment, with getName dropping any directory part. For
        // example, a path ending in /a/app-2.apk saves as app-2.apk under downloadAPKPath, and a
        // query string plays no part because it is not in the path.
        File apk = new File(downloadAPKPath, new File(Uri.parse(url).getLastPathSegment()).getName());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        new Thread(() -> {
            // An existing file counts as complete, because fetch renames into place only after a
            // full copy.
            boolean ok = apk.exists() && !forceRedownload;
            if (!ok) {
                // Progress arrives on the worker thread, and each value is posted to main. The
                // notification is updated only when a builder is set and no downloading dialog
                // shows the progress.
                ok = fetch(url, apk, progress -> main.post(() -> {
                    if (notificationBuilder != null && !isShowDownloadingDialog()) {
                        notifications.notify(NOTIFICATION_ID, notificationBuilder.build(app, progress));
                    }
                    listener.onProgress(progress);
                }));
            }
            boolean downloaded = ok;
            main.post(() -> {
                // Posts run in order on the same handler, so this cancel follows every progress
                // notify queued before it. On success the installer starts before onDownloaded
                // runs.
                notifications.cancel(NOTIFICATION_ID);
                if (downloaded) {
                    install(app, apk);
                    listener.onDownloaded(apk);
                } else {
                    listener.onFailed();
                }
            });
        }, TAG).start();
    }

    private interface Progress {
        void on(int percent);
    }

    private boolean fetch(String url, File apk, Progress progress) {
        // Writing to a ".part" sibling means the apk name only ever appears once the copy is
        // whole; the rename is the last step.
        File part = new File(apk.getPath() + ".part");
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return false;
            }
            // contentLength is -1 when the server does not send it, and percent then stays 0 for
            // the whole download.
            long total = response.body().contentLength();
            long done = 0;
            int last = -1;
            apk.getParentFile().mkdirs();
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    // The multiply is done in long, so done * 100 cannot overflow int. For
                    // example, 1,000,000 of 2,000,000 bytes gives 50.
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    // Only a change of percent is reported, so there are at most 101 calls (0 to
                    // 100) rather than one per 8 KB buffer.
                    if (percent != last) {
                        last = percent;
                        progress.on(percent);
                    }
                }
            }
            // renameTo returns false on failure, and that makes the whole download report failed.
            return part.renameTo(apk);
        } catch (Exception e) {
            Log.w(TAG, "download failed: " + e);
            // The partial file is removed so the next attempt starts fresh; an existing apk is
            // left alone.
            part.delete();
            return false;
        }
    }

    private static void install(Context context, File apk) {
        // The app must declare a FileProvider with the authority package name plus
        // ".versionProvider" that covers downloadAPKPath; otherwise getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".versionProvider", apk);
        // The read-URI grant lets the installer open the content URI.
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
