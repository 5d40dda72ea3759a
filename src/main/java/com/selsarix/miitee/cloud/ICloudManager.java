/*
 * Defines the cloud file manager contract: listing, search, delete, rename, sync, download,
 * preview and task control. Only onResume, onPause and onCancel have no body, so an implementation
 * must supply those three and overrides whichever empty defaults it supports.
 */
package com.selsarix.miitee.cloud;

import android.net.Uri;

import com.selsarix.miitee.data.cloud.FileData;
import com.selsarix.miitee.data.preview.FilePreviewInfo;

import java.util.List;

public interface ICloudManager {

    /**
     * Result callback shared by the operations. onSuccess and onFail must be implemented, while
     * progress, start and finish default to no-ops; FileUploadHelper calls onStart and onProgress
     * on the UI thread.
     */
    public interface OnRequestResultListener<T> {

        void onSuccess(T pData, Uri pUri);

        void onFail(Throwable th);

        default void onProgress(long current, long total) {
        }

        default void uploadFinish(T pData) {
        }

        default void downloadFinsh(T pData) {
        }

        default void onStart() {
        }
    }

    default void startSync(List<FileData> fileData, String path,
                           OnRequestResultListener<List<FileData>> listener) {
    }

    default void getAllFileListSync(int pageIndex, int mPageSize, String type,
                                    OnRequestResultListener<List<FileData>> listener) {
    }

    default void getFileList(String directory, int pageIndex, int pageSize, String orderBy,
                             boolean isAsc, OnRequestResultListener<List<FileData>> listener) {
    }


    default void delFiles(List<FileData> fileData, OnRequestResultListener<String> listener) {
    }

    default void delFiles(List<String> fileIds, String path, OnRequestResultListener<String> listener) {
    }

    default void searchFile(String name, String path, int pageIndex, ISearchFileCallback callback) {

    }

    default void updateFileName(FileData fileData, String name,
                                OnRequestResultListener<FileData> listener) {

    }

    void onResume(String fileId);

    void onPause(String fileId);

    void onCancel(String fileId);


    default void offerFileDownload(FileData fileData, OnRequestResultListener<List<FileData>> listener) {
    }

    /**
     * The default returns null rather than an empty list, so callers must check for null.
     */
    default List<FileData> getUploadFileList() {
        return null;
    }


    default String preDownloadSignedUrl(String key) {
        return null;
    }

    default void setDownloadPriorityTask(String fileId) {

    }

    default void onPauseAllTask() {

    }

    default void onCancelAllTask() {

    }

    default void onResumeAllTask() {

    }

    default boolean getNetDiskActiveStatus(){
        return false;
    }

    /**
     * The default returns an array of two zeros.
     */
    default long[] getNetDiskSpace(){
        return new long[2];
    }

    default void clear() {
    }


    default void onDestroy() {
    }

    default FilePreviewInfo getFilePreviewInfo(FileData fileData, String fileId) {
        return null;
    }
}
