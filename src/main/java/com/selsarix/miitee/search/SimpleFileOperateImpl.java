/*
 * A base listener for cloud file operations that subclasses override selectively, calling super to
 * keep its behaviour. Success shows an optional tip as a toast, failure posts the error message as
 * a toast on the UI thread, and the other callbacks only log.
 */
package com.selsarix.miitee.search;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.selsarix.miitee.cloud.ICloudManager;
import com.selsarix.miitee.util.ToastUtils;
import com.selsarix.mitee.http.utils.MiteeUIThread;

public class SimpleFileOperateImpl<T> implements ICloudManager.OnRequestResultListener<T> {
    static final String TAG = "SmartDisk";
    /**
     * Empty unless given to the constructor, in which case onSuccess shows no toast.
     */
    private String tip = "";

    public SimpleFileOperateImpl() {
    }

    public SimpleFileOperateImpl(String message) {
        tip = message;
    }

    @Override
    public void onSuccess(T data, Uri uri) {
        Log.d(TAG, "success callback . ");
        // The toast is shown on whatever thread calls onSuccess, unlike onFail, which posts to
        // MiteeUIThread.
        try {
            if (!TextUtils.isEmpty(tip)) {
                ToastUtils.getInstance().showGlobalShort(tip);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFail(final Throwable tr) {
        Log.d(TAG, "onFail reason = " + tr);
        try {
            // A null throwable produces a toast with empty text.
            MiteeUIThread.execute(() -> ToastUtils.getInstance().showGlobalShort(tr == null ? "" : tr.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgress(long total, long complete) {
        Log.d(TAG, "onProgress complete = " + complete);
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart . ");
    }

    @Override
    public void uploadFinish(T fileData) {
        Log.d(TAG, "uploadFinish . ");
    }

    @Override
    public void downloadFinsh(T fileData) {
        Log.d(TAG, "downloadFinsh . ");
    }
}
