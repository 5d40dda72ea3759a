/*
 * Holds no state: each call gets the cloud manager from CloudManagerFactory and delegates to it,
 * and the result of upload comes to the listener, not to the caller. UploadListener is a separate
 * callback shape for success, for completion with a Uri, and for failure.
 */
package com.selsarix.miitee.cloud;

import android.net.Uri;

import com.selsarix.miitee.data.cloud.FileData;

import java.util.List;

/**
 * Uploads into the cloud drive through the cloud manager: upload starts the sync of files marked
 * for upload, cancelUpload stops one by its file id.
 */
public class CloudManager {

    public interface UploadListener<T> {
        void onUploadSuccess(T t);

        void onUploadComplete(T t, Uri data);

        void onUploadFail(Throwable error);
    }

    public void upload(List<FileData> fileList, String fileCategory,
                       ICloudManager.OnRequestResultListener<List<FileData>> listener) {
        CloudManagerFactory.getCloudManager().startSync(fileList, fileCategory, listener);
    }

    public void cancelUpload(String fileId) {
        CloudManagerFactory.getCloudManager().onCancel(fileId);
    }
}
