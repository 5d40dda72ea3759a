/*
 * Implements every callback of the cloud request listener, typed to a list of FileData, with an
 * empty body, so each start, progress, success, failure and transfer-finished notification is
 * ignored.
 */
package com.selsarix.miitee.homepage.newcloud;

import android.net.Uri;

import com.selsarix.miitee.cloud.ICloudManager;
import com.selsarix.miitee.data.cloud.FileData;

import java.util.List;

public class SimpleCloudListenerImpl
        implements ICloudManager.OnRequestResultListener<List<FileData>> {

    @Override
    public void onStart() {

    }

    @Override
    public void onProgress(long current, long count) {

    }

    @Override
    public void onSuccess(List<FileData> data, Uri uri) {

    }

    @Override
    public void onFail(Throwable e) {

    }

    @Override
    public void downloadFinsh(List<FileData> data) {

    }

    @Override
    public void uploadFinish(List<FileData> data) {

    }
}
