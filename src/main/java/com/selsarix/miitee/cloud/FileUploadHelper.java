/*
 * Uploads local files to Tencent COS in two stages. uploadFiles asks PreCreateHelper to pre-create
 * the batch. preUpload then runs on an IO thread, walks the returned entries, skips duplicates and
 * files over the network size cap, and passes the rest to createUploadTask. That method builds a
 * PutObjectRequest with metadata headers, starts it through a lazily built TransferManager and
 * stores the task in mUploadTaskMap by file id, where the pause, resume and cancel methods find
 * it. Progress and results go out as FileEvent posts on EventBus and through the caller's
 * listener. setPreCreateHeleper must be called before uploadFiles.
 */
package com.selsarix.miitee.cloud;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.alibaba.fastjson.JSON;
import com.selsarix.miitee.base.ex.ApiException;
import com.selsarix.miitee.data.cloud.FileCategory;
import com.selsarix.miitee.data.cloud.FileData;
import com.selsarix.miitee.data.cloud.FilePreData;
import com.selsarix.miitee.data.cloud.FilePreDataResp;
import com.selsarix.miitee.data.cloud.FileSyncState;
import com.selsarix.miitee.network.ObserverAdapter;
import com.selsarix.miitee.util.ToastUtils;
import com.selsarix.miitee.util.clipher.MD5Util;
import com.selsarix.miitee.util.doc.FileUtils;
import com.selsarix.miitee.util.logger.SSLog;
import com.selsarix.miitee.util.network.NetworkUtil;
import com.selsarix.mitee.http.data.room.FileMetaData;
import com.selsarix.mitee.http.utils.MiteeIOThread;
import com.selsarix.mitee.http.utils.MiteeUIThread;
import com.selsarix.mitee.user.UserGlobal;
import com.google.gson.Gson;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.object.PutObjectRequest;
import com.tencent.cos.xml.transfer.COSXMLUploadTask;
import com.tencent.cos.xml.transfer.TransferConfig;
import com.tencent.cos.xml.transfer.TransferManager;
import com.tencent.cos.xml.transfer.TransferState;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;

public class FileUploadHelper {

    private static final String TAG = "SmartUpload";
    /**
     * Maps the URL-encoded file name to its file id. It is static, so every instance shares it;
     * createUploadTask adds entries and cancelUploadTask reads and removes them.
     */
    private static final Map<String, String> fileIdMap = new HashMap<>();

    /**
     * 50 MiB (52,428,800 bytes) is the cap checkFileSize applies on mobile data; the Wi-Fi cap
     * below is 300 MiB (314,572,800 bytes), and both products fit in int before widening to long.
     */
    public static final long MOBILE_NET_MAX_FILE_SIZE = 50 * 1024 * 1024;
    private static final long WIFI_MAX_FILE_SIZE = 300 * 1024 * 1024;

    /**
     * Counts retries per file id after an InvalidAccessKeyId 403 failure; no code in this class
     * removes an entry, so a count carries over to later uploads of the same id.
     */
    private static final Map<String, Integer> uploadFailRetryMap = new ConcurrentHashMap<>();
    /**
     * Scratch map for a retry: onFail clears it, puts in the one failing file and passes it to
     * uploadFiles, so after each retry it holds a single file.
     */
    private static final Map<String, FileData> uploadSaveMap = new HashMap<>();

    /**
     * Holds active tasks by file id. A present id makes uploadFiles leave that key out of the
     * pre-create request and makes createUploadTask return early; entries leave on success, on
     * failure, in cancelUploadTask or in clear.
     */
    private final Map<String, COSXMLUploadTask> mUploadTaskMap = new ConcurrentHashMap<>();
    /**
     * Built on the first uploadFiles call from the COS service available then, and reused
     * afterwards.
     */
    private TransferManager transferManager;
    private PreCreateHelper mPreCreateHelper;

    /**
     * Sends the keys of map to pre-create and, on a usable response, starts preUpload on an IO
     * thread. The same keys are later matched in preUpload against the file name taken from each
     * returned file_key.
     */
    public void uploadFiles(String file_catgory, Map<String, FileData> map,
                            ICloudManager.OnRequestResultListener<List<FileData>> listener) {
        try {
            Log.d(TAG, "upload cosXml = " + mPreCreateHelper.getCosXmlService());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Without a COS service nothing is uploaded and the listener is never called.
        if (mPreCreateHelper.getCosXmlService() == null) {
            return;
        }

        if (transferManager == null) {
            //创建TransferManager上传对象
            TransferConfig transferConfig = new TransferConfig.Builder().build();
            transferManager = new TransferManager(mPreCreateHelper.getCosXmlService(), transferConfig);
        }

        Map reqData = new HashMap();
        List keyList = new ArrayList<>();
        // Keys whose file already has a running task are left out of file_keys, but map itself
        // still holds them.
        for (Map.Entry<String, FileData> entry : map.entrySet()) {
            Log.d(TAG, "key = " + entry.getKey() + " ,data = " + entry.getValue());
            FileData fileData = entry.getValue();
            if (fileData != null && mUploadTaskMap.containsKey(fileData.fileId)) {
                Log.d(TAG, fileData.fileName + "uploading ");
                continue;
            }
            keyList.add(entry.getKey());
        }
        reqData.put(OperateKey.REPLACE_FLAG, "1");
        reqData.put(OperateKey.FILE_KEYS, keyList);

        Log.d(TAG, "uploadFiles: map = " + reqData);
        mPreCreateHelper.preCreate(reqData, new ObserverAdapter<FilePreDataResp>() {
            @Override
            public void onNext(FilePreDataResp filePreDataResp) {
                Log.d(TAG, "uploadFiles onNext: data = " + filePreDataResp);
                // An empty data list ends here, before the quota check, so a 460010 response with
                // no data shows no toast.
                if (filePreDataResp.data == null || filePreDataResp.data.isEmpty()) {
                    Log.d(TAG, "preCreate data2 == null");
                    return;
                }

                // 460010: cloud storage space exceeded
                if (filePreDataResp.code == 460010) {
                    toastTip();
                    return;
                }

                Log.d(TAG, "uploadFile start ：" + filePreDataResp);
                // Uploading runs off the callback thread; map and listener are passed on
                // unchanged.
                MiteeIOThread.execute(() -> preUpload(filePreDataResp, file_catgory, map, listener));
            }

            @Override
            public void onError(Throwable e) {
                Log.d(TAG, "onError: " + e.toString());
                // The quota code can also arrive as an ApiException; any other error is only
                // logged.
                if (e instanceof ApiException && ((ApiException) e).getCode() == 460010) {
                    toastTip();
                }
            }
        });

    }

    /**
     * Handles the pre-created entries in the order the server returned them. Example: an entry for
     * a duplicate a.jpg and one for an 80 MiB b.mp4 on mobile data post one FAILED event and one
     * IN_PROGRESS event and start no task.
     */
    private void preUpload(FilePreDataResp resp, String file_catgory, Map<String, FileData> map,
                           ICloudManager.OnRequestResultListener<List<FileData>> listener) {
        for (FilePreData data2 : resp.data) {
            // A duplicate is reported as a FAILED upload event that carries only the category,
            // with no key or file data.
            if (data2.is_duplicate) {
                Log.d(TAG, "duplicate file skip = " + data2.cos_file_key);
                FileEvent mFileEvent = new FileEvent();
                mFileEvent.mFileCategory = FileCategory.getFileCategory(file_catgory);
                mFileEvent.state = TransferState.FAILED;
                mFileEvent.eventType = "upload";
                EventBus.getDefault().post(mFileEvent);
                continue;
            }

            String fileName = FileUtils.getFileName(data2.file_key);
            Log.d(TAG, "upload encode end filename = " + fileName);

            // An entry without a file name cannot be matched to map and is dropped without any
            // event.
            if (TextUtils.isEmpty(fileName)) {
                continue;
            }

            FileData fileData = map.get(fileName);
            // A name missing from map passes this check and reaches createUploadTask, which
            // returns on null; an oversized file gets an IN_PROGRESS event keyed by its file id
            // and no task.
            if (fileData != null && !checkFileSize(fileData.size)) {
                Log.d(TAG, "upload file size = " + fileData.size);
                FileEvent fileEvent = new FileEvent();
                fileEvent.mFileCategory = FileCategory.getFileCategory(file_catgory);
                fileEvent.state = TransferState.IN_PROGRESS;
                fileEvent.eventType = "upload";
                fileEvent.key = fileData.fileId;
                EventBus.getDefault().post(fileEvent);
                continue;
            }
            createUploadTask(fileData, data2, map, listener);
        }
    }

    /**
     * Starts one COS upload of fileData to the pre-created cos_file_key and attaches its progress,
     * state and result callbacks. Returns quietly when fileData is null or the bucket info or COS
     * service is missing.
     */
    private void createUploadTask(FileData fileData, FilePreData data,
                                  final Map<String, FileData> map,
                                  final ICloudManager.OnRequestResultListener<List<FileData>> listener) {
        if (fileData == null || mPreCreateHelper.getBucketInfo() == null
                || mPreCreateHelper.getCosXmlService() == null) {
            Log.d(TAG, "upload fileData == null");
            return;
        }
        mPreCreateHelper.checkPreCondition("createUploadTask");
        String bucket = mPreCreateHelper.getBucketInfo().bucket;
        String cos_path = data.cos_file_key;

        SSLog.d(TAG, "data = " + fileData);

        if (fileData.getFileCategory() == FileCategory.URL) {
            if (!TextUtils.isEmpty(fileData.path)) {
                File file = new File(fileData.path);
                if (file.exists()) {

                }
            }
        }

        String srcPath = fileData.path;
        String md5 = fileData.md5;
        // The MD5 is computed only when none is stored and the local file exists; otherwise md5
        // stays as stored, possibly empty or null.
        if (TextUtils.isEmpty(md5) && !TextUtils.isEmpty(srcPath)) {
            File file = new File(srcPath);
            if (file.exists()) {
                md5 = MD5Util.getMD5(file);
            }
        }

        String fileId = fileData.fileId;
        String title = fileData.title;

        if (!TextUtils.isEmpty(title)) {
            try {
                // URLEncoder turns spaces into +, so replacing + with %20 gives percent encoding:
                // "my file" becomes "my%20file". A literal + was already encoded as %2B and is not
                // touched.
                title = URLEncoder.encode(title, "utf-8").replaceAll("\\+", "%20");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String webUrl = "";
        if (FileCategory.getFileCategory(fileData.fileCategory) == FileCategory.URL) {
            try {
                webUrl = URLEncoder.encode(fileData.webUrl, "utf-8").replaceAll("\\+", "%20");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String filename = fileData.fileName;
        if (TextUtils.isEmpty(filename)) {
            Log.d(TAG, "filename is null");
            // Without a file name the MD5 is used as the name in headers and metadata.
            filename = md5;
        }

        String encodeFilename = "";
        try {
            encodeFilename = URLEncoder.encode(filename, "utf-8").replaceAll("\\+", "%20");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This mapping is recorded before the busy-task check below, so an early return still
        // leaves it. If encoding threw, encodeFilename keeps its initial value.
        fileIdMap.put(encodeFilename, fileId);
        Log.d(TAG, " srcPath = " + srcPath + " ,filename = " + filename + " ,md5 =" + md5);

        COSXMLUploadTask mUploadTask;
        // A file with an empty id is never tracked, so it is never treated as already uploading.
        if (TextUtils.isEmpty(fileId)) {
            mUploadTask = null;
        } else {
            mUploadTask = mUploadTaskMap.get(fileId);
        }

        long add_time = 0;
        try {
            add_time = fileData.addTime;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A task already registered for this id keeps running and no second request is made.
        if (mUploadTask != null) {
            Log.d(TAG, "createUploadTask task in progress filename  = " + encodeFilename);
            return;
        }


        Log.d(TAG, "createUploadTask bucket = " + bucket + " ,cosPath = " + cos_path + " ,srcPath = "
                + srcPath + " ,md5 = " + md5 + " ,add_time = " + add_time);
        PutObjectRequest putObjectRequest = new PutObjectRequest(bucket, cos_path, srcPath);

        try {
            // Metadata travels as x-cos-meta headers. Concatenation with "" writes a null fileId,
            // webUrl or title as the text null. A client exception is logged and the upload goes
            // ahead with the headers set so far.
            putObjectRequest.setRequestHeaders("x-cos-meta-md5", md5, false);

            putObjectRequest.setRequestHeaders("x-cos-meta-filename", encodeFilename, false);
            putObjectRequest.setRequestHeaders("x-cos-meta-addtime", "" + add_time, false);
            putObjectRequest.setRequestHeaders("x-cos-meta-fileid", "" + fileId, false);
            putObjectRequest.setRequestHeaders("x-cos-meta-url", "" + webUrl, false);
            putObjectRequest.setRequestHeaders("x-cos-meta-title", "" + title, false);
            // The MIME type comes from the extension of srcPath, e.g. .png gives image/png; an
            // unknown extension yields null.
            String mimeType =
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(srcPath));
            putObjectRequest.setRequestHeaders("x-cos-meta-mimetype", mimeType, false);
            putObjectRequest.setRequestHeaders("x-cos-meta-filesize", "" + fileData.size, false);
        } catch (CosXmlClientException e) {
            Log.e(TAG, "createUploadTask err = " + e);
            e.printStackTrace();
        }

        COSXMLUploadTask task = transferManager.upload(putObjectRequest, null);
        // This one event object is reused and changed by the progress, state and failure
        // callbacks; only success posts a new one.
        FileEvent mFileEvent = new FileEvent();
        fileData.file_key = data.file_key;
        mFileEvent.fileData = fileData;
        mFileEvent.state = TransferState.IN_PROGRESS;
        mFileEvent.eventType = "upload";
        mFileEvent.mFileCategory = fileData.getFileCategory();
        mFileEvent.key = fileId;

        FileMetaData fileMetaData = new FileMetaData();
        if (!TextUtils.isEmpty(fileData.meta_data)) {
            try {
                FileMetaData meta =
                        JSON.parseObject(fileData.meta_data, FileMetaData.class);
                // The stored duration is divided by 1000, so 2500 becomes 2.5. A parse failure
                // leaves duration, width and height at their defaults.
                fileMetaData.duration = meta.duration / 1000.0f;
                fileMetaData.width = meta.width;
                fileMetaData.height = meta.height;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        fileMetaData.cos_file_key = data.cos_file_key;
        fileMetaData.fileid = fileId;
        fileMetaData.filename = filename;
        fileMetaData.md5 = md5;
        // meta_data is replaced by the rebuilt JSON, and onSuccess later saves that to the
        // database.
        fileData.meta_data = new Gson().toJson(fileMetaData);

        Log.d(TAG, "createUploadTask filename = " + encodeFilename);

        COSXMLUploadTask finalMUploadTask = task;
        String finalFileId = fileId;
        // The task is registered before its listeners are attached, so a concurrent uploadFiles
        // already sees this id as busy.
        if (!TextUtils.isEmpty(finalFileId)) {
            mUploadTaskMap.put(finalFileId, finalMUploadTask);
        }

        if (listener != null) {
            // onStart is posted to the UI thread, whereas uploadFinish and onFail below are called
            // directly from the COS result callbacks.
            MiteeUIThread.execute(() -> {
                listener.onStart();
            });
        }

        mFileEvent.eventType = "start_upload";
        EventBus.getDefault().post(mFileEvent);

        String finalEncodeFilename = encodeFilename;
        task.setCosXmlProgressListener((target, total) -> {
            // Fraction done: 25 of 100 bytes gives 0.25. A total of 0 gives Infinity or NaN in
            // float arithmetic, not an exception.
            float progress = 1.0f * target / total;
            if (listener != null) {
                MiteeUIThread.execute(() -> {
                    listener.onProgress(target, total);
                });
            }
            mFileEvent.progress = progress;
            fileData.transferSize = target;
            mFileEvent.eventType = "upload";
            // Completion is handled in onSuccess, once the server has accepted the upload. It
            // removes the map entry, marks syncState COMPLETE, saves to the database, calls uploadFinish
            // and posts COMPLETED.
            Log.d(TAG, " B mFileEvent: " + mFileEvent
                    + ",target = " + target
                    + "total = " + total);
            mFileEvent.state = TransferState.IN_PROGRESS;
            mFileEvent.eventType = "upload";
            EventBus.getDefault().post(mFileEvent);
        });

        task.setTransferStateListener(state -> {
            Log.d(TAG, "createUploadTask onStateChanged: " + state.toString() + " ,fileName = " + finalEncodeFilename);
            // Only CANCELED is forwarded. Other states are only logged, because completion and
            // failure arrive through the result listener.
            if (state == TransferState.CANCELED) {
                mFileEvent.eventType = "cancel";
                mFileEvent.state = TransferState.CANCELED;
                EventBus.getDefault().post(mFileEvent);
            }
        });
        task.setCosXmlResultListener(new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                Log.d(TAG, "create cosXmlUploadTask onSuccess:  ,filename = " + finalEncodeFilename);
                if (!TextUtils.isEmpty(finalFileId)) {
                    mUploadTaskMap.remove(finalFileId);
                }
                try {
                    // Removes the file from the caller's map under CloudUtils.getEncodeStr of its
                    // name, the same key form the retry path below builds.
                    map.remove(CloudUtils.getEncodeStr(fileData.fileName));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                fileData.syncState = FileSyncState.COMPLETE;
                Log.d(TAG, "upload complete remove task : " + finalEncodeFilename);
                FileDBManager.getInstance().updateFileData(fileData);
                if (listener != null) {
                    // Each completion hands its listener a list of its own holding only this file.
                    List<FileData> uploadList = new ArrayList<>();
                    uploadList.add(fileData);
                    listener.uploadFinish(uploadList);
                }
                Log.d(TAG, " A mFileEvent: " + mFileEvent);

                FileEvent event = new FileEvent();
                event.fileData = fileData;
                event.state = TransferState.COMPLETED;
                event.eventType = "upload";
                event.mFileCategory = fileData.getFileCategory();
                event.key = finalFileId;
                event.from = "test";
                EventBus.getDefault().post(event);
            }

            @Override
            public void onFail(CosXmlRequest request, CosXmlClientException clientException,
                               CosXmlServiceException serviceException) {
                Exception exception = clientException;
                if (clientException == null) {
                    exception = serviceException;
                }

                Log.d(TAG, "create cosXmlUploadTask onFail: " + exception + " ,filename = " + finalEncodeFilename);
                if (!TextUtils.isEmpty(finalFileId)) {
                    mUploadTaskMap.remove(finalFileId);
                }

                // With no count the first failure stores 1, the next 2, then 3. The fourth sees 3,
                // fails the < 3 test and falls through to FAILED, so a file gets at most three
                // retries.
                Integer retryTimes = uploadFailRetryMap.get(finalFileId);
                if (serviceException != null &&
                        TextUtils.equals(serviceException.getErrorCode(), "InvalidAccessKeyId") &&
                        serviceException.getStatusCode() == 403 &&
                        (retryTimes == null || retryTimes < 3)) {
                    if (uploadFailRetryMap.containsKey(finalFileId)) {
                        uploadFailRetryMap.put(finalFileId, retryTimes + 1);
                    } else {
                        uploadFailRetryMap.put(finalFileId, 1);
                    }

                    uploadSaveMap.clear();
                    uploadSaveMap.put(CloudUtils.getEncodeStr(fileData.fileName), fileData);
                    // The retry runs pre-create again for this one file; the task was removed
                    // above, so the busy check lets it through.
                    uploadFiles(fileData.getFileCategory().category_name, uploadSaveMap, listener);
                    return;
                }

                mFileEvent.state = TransferState.FAILED;
                mFileEvent.eventType = "upload";
                EventBus.getDefault().post(mFileEvent);

                if (listener != null) {
                    listener.onFail(exception);
                }
            }
        });
    }

    /**
     * Each entry is looked up in fileIdMap to find its file id. Only a task in IN_PROGRESS is
     * cancelled and removed from mUploadTaskMap, but the fileIdMap entry is dropped whenever an id
     * was found.
     */
    public void cancelUploadTask(List<String> pathList) {
        if (pathList == null) {
            return;
        }
        for (String srcPath : pathList) {
            if (TextUtils.isEmpty(srcPath)) {
                continue;
            }
            String fileId = fileIdMap.get(srcPath);
            if (TextUtils.isEmpty(fileId)) {
                continue;
            }
            COSXMLUploadTask uploadTask = mUploadTaskMap.get(fileId);
            if (uploadTask != null && uploadTask.getTaskState() == TransferState.IN_PROGRESS) {
                try {
                    uploadTask.cancel();
                    mUploadTaskMap.remove(fileId);
                    Log.d(TAG, "mUploadTaskMap remove upload -> ");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            fileIdMap.remove(srcPath);
        }
    }

    private boolean checkFileSize(long size) {
        // Type 0 gets the 50 MiB cap; no connection or any other type gets 300 MiB. Example: a 60
        // MiB file is refused on mobile data and accepted otherwise.
        boolean netWorkConnected = NetworkUtil.isNetworkConnected(UserGlobal.appContext);
        if (netWorkConnected && NetworkUtil.getNetworkType(UserGlobal.appContext) == 0) { // 移动网络
            Log.d(TAG, "mobile net ,size = " + size);
            return size <= MOBILE_NET_MAX_FILE_SIZE;
        }
        return size <= WIFI_MAX_FILE_SIZE;
    }

    private void toastTip() {
        // The toast runs on the UI thread; its text says cloud storage is full and files cannot be
        // uploaded.
        MiteeUIThread.execute(() -> {
            try {
                ToastUtils.getInstance().showGlobalLong("「云存储空间不足，文件无法上传至云」");
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * The three bulk methods act on every tracked task and leave mUploadTaskMap unchanged.
     */
    public void onResumeAllUploadTask() {
        for (Map.Entry<String, COSXMLUploadTask> stringCOSXMLUploadTaskEntry : mUploadTaskMap.entrySet()) {
            COSXMLUploadTask value = stringCOSXMLUploadTaskEntry.getValue();
            if (value != null) {
                value.resume();
            }
        }
    }

    public void onCancelAllTask() {
        for (Map.Entry<String, COSXMLUploadTask> stringCOSXMLUploadTaskEntry : mUploadTaskMap.entrySet()) {
            COSXMLUploadTask value = stringCOSXMLUploadTaskEntry.getValue();
            if (value != null) {
                value.cancel();
            }
        }
    }

    public void onPauseAllTask() {
        for (Map.Entry<String, COSXMLUploadTask> stringCOSXMLUploadTaskEntry : mUploadTaskMap.entrySet()) {
            COSXMLUploadTask value = stringCOSXMLUploadTaskEntry.getValue();
            if (value != null) {
                value.pause();
            }
        }
    }

    public void onPauseTask(String fileId) {
        if (TextUtils.isEmpty(fileId)) {
            return;
        }
        COSXMLUploadTask uploadTask = mUploadTaskMap.get(fileId);
        if (uploadTask != null) {
            uploadTask.pause();
        }
    }

    public void onResumeTask(String fileId) {
        if (TextUtils.isEmpty(fileId)) {
            return;
        }
        COSXMLUploadTask uploadTask = mUploadTaskMap.get(fileId);
        if (uploadTask != null) {
            uploadTask.resume();
        }
    }

    /**
     * The file's database record is deleted on an IO thread whether or not a task was found.
     */
    public void onCancelTask(String fileId) {
        if (TextUtils.isEmpty(fileId)) {
            return;
        }
        COSXMLUploadTask uploadTask = mUploadTaskMap.get(fileId);
        if (uploadTask != null) {
            uploadTask.cancel();
        }
        MiteeIOThread.execute(() -> {
            FileDBManager.getInstance().delFileDataByFileId(fileId);
        });
    }

    /**
     * Drops the task references without cancelling them; onCancelAllTask is the call that stops
     * transfers.
     */
    public void clear() {
        mUploadTaskMap.clear();
    }

    /**
     * Must be set before uploadFiles, which reads the helper outside its try block.
     */
    public void setPreCreateHeleper(PreCreateHelper preCreateHeleper) {
        this.mPreCreateHelper = preCreateHeleper;
    }
}
