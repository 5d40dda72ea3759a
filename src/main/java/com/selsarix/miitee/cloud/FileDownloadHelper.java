/*
 * Downloads a cloud file with the COS transfer library into a per-category folder under the cloud
 * save path, then records it locally. Running tasks are tracked by fileId in mDownloadTaskMap, and
 * the static fileIdMap links file names to those ids so tasks can be paused, resumed, prioritised
 * or cancelled. When progress reaches the total size, the file is written to FileDBManager, media
 * files are registered with MediaStore, and a FileEvent is posted on EventBus. setPreCreateHeleper
 * must be called first, because downloads, presigned URLs and preview info all use mHelper or
 * previewHelper without a null check.
 */
package com.selsarix.miitee.cloud;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.selsarix.miitee.data.cloud.BucketInfo;
import com.selsarix.miitee.data.cloud.FileCategory;
import com.selsarix.miitee.data.cloud.FileData;
import com.selsarix.miitee.data.cloud.FileSyncState;
import com.selsarix.miitee.data.preview.FilePreviewInfo;
import com.selsarix.miitee.doc.FilePreviewHelper;
import com.selsarix.miitee.util.clipher.MD5Util;
import com.selsarix.miitee.util.doc.DocumentUtil;
import com.selsarix.miitee.util.doc.FileUtils;
import com.selsarix.miitee.util.doc.FormatEnum;
import com.selsarix.miitee.util.logger.SSLog;
import com.selsarix.mitee.http.data.room.FileMetaData;
import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.PresignedUrlRequest;
import com.tencent.cos.xml.transfer.COSXMLDownloadTask;
import com.tencent.cos.xml.transfer.TransferConfig;
import com.tencent.cos.xml.transfer.TransferManager;
import com.tencent.cos.xml.transfer.TransferState;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;

public class FileDownloadHelper {
    private static final String TAG = "SmartDownload";
    /**
     * Static, so it is shared by every instance and outlives it. A later download with the same
     * file name overwrites the earlier id. Entries are removed only by cancelDownloadTask.
     */
    private static final Map<String, String> fileIdMap = new HashMap<>();   // fileName -> fileId
    private final Context mContext;
    /**
     * Holds a task only while a download with a non-empty fileId is running. The entry is removed
     * on completion, on failure or by onCancelTask. Tasks started with an empty fileId never enter
     * the map, so none of the pause, resume or cancel methods can reach them.
     */
    private final Map<String,COSXMLDownloadTask> mDownloadTaskMap = new ConcurrentHashMap<>();

    /**
     * Supplies the bucket and the CosXmlService. It is used without a null check, so it must be
     * set before any download, presigned URL or preview call.
     */
    private PreCreateHelper mHelper;

    public FileDownloadHelper(Context context){
        mContext = context;
    }

    /**
     * Packs the file's fields into a parameter map. The download starts only when isSmartDown is
     * true; otherwise the method only logs. An empty cos_file_key returns early without calling
     * the listener.
     */
    public void downloadFile(FileData fileData, boolean isSmartDown, ICloudManager.OnRequestResultListener<List<FileData>> listener){
        Log.d(TAG, "start downloadFile fileData -> " + fileData + " ,immediate = " + isSmartDown);
        FileMetaData metaData = fileData.getMetaData();
        String fileKey = metaData == null ? "" : metaData.cos_file_key;
        if (TextUtils.isEmpty(fileKey)) {
            Log.e(TAG, "metaData = " + metaData + " ,fileKey = " + fileKey);
            return;
        }

        if (metaData == null){
            metaData = new FileMetaData();
        }
        Map<String,Object> map = new HashMap<>();
        String filename = metaData.filename;
        Log.d(TAG,"internalDownloadFiles cloudData = " + filename);
        map.put("file_name",filename);
        map.put("cos_file_key",fileKey);
        map.put("file_category",fileData.fileCategory);
        map.put("data",fileData);   //fixme 这里这么处理 类型丧失
        String fileId = fileData.fileId;
        // A fileId on fileData takes precedence. The metadata fileid is only the fallback.
        fileId = TextUtils.isEmpty(fileId) ? metaData.fileid : fileId;
        map.put("fileId",fileId);


        Log.d(TAG,"downloadFile map => " + map);
        if (isSmartDown){
            immediateDownloadFiles(map,listener);
        }
    }

    /**
     * Validates the parameters, skips a fileId that is already downloading, starts a COS download
     * into the category folder, and wires up progress and result listeners. Completion is handled
     * in the progress listener rather than in onSuccess.
     */
    @SuppressWarnings("unchecked")
    private void immediateDownloadFiles(Map<String,Object> params,ICloudManager.OnRequestResultListener<List<FileData>> listener){
        Log.d(TAG," mBucketInfo = " + mHelper.getBucketInfo() + " ,COS = " + mHelper.getCosXmlService());
        // With no bucket or service the call returns silently, and the listener is never told.
        if (mHelper.getBucketInfo() == null || mHelper.getCosXmlService()==null ){
            Log.d(TAG,"downloadFiles mBucketInfo == null");
            return ;
        }

        String fileCategory = (String) params.get("file_category");
        mHelper.checkPreCondition("downloadFiles & "+ fileCategory);
        String cos_path = (String)params.get("cos_file_key");   //fixme 细化类型
        final String filename = params.get("file_name") != null ? (String)params.get("file_name") : "";
        Log.e(TAG,"test download start filename = " + filename + " map = "+params);
        if (TextUtils.isEmpty(filename)){
            Log.e(TAG,"filename is null");
            return;
        }

        final String fileId =(String)params.get("fileId");
        // The name is recorded even when fileId is empty, and before the duplicate check below.
        fileIdMap.put(filename, fileId);
        // Deduplicates by fileId. A repeat call while the task is still tracked returns without a
        // callback.
        COSXMLDownloadTask downloadTask = !TextUtils.isEmpty(fileId) ? mDownloadTaskMap.get(fileId) : null;
        if (downloadTask != null){
            Log.d(TAG,"download task in progress : " + filename);
            return;
        }
        // A default config and a new TransferManager are built for each download call.
        TransferConfig transferConfig = new TransferConfig.Builder()    //简单用法这个足够保证稳定运行了
                .build();

        //初始化TransferManager
        TransferManager transferManager = new TransferManager(mHelper.getCosXmlService(), transferConfig);
        String bucket = mHelper.getBucketInfo().bucket;
        // For example, category "video" saves into <cloud save path>/video. The folder is created
        // on demand.
        File cachePathDir = new File(FileUtils.getCloudSavePath(mContext) + File.separator + fileCategory);
        if (!cachePathDir.exists()){
            boolean result = cachePathDir.mkdirs();
            Log.d(TAG,"dirs created = " + result);
        }
        final String savePathDir  = cachePathDir.getAbsolutePath();
        Log.e(TAG,"savePathDir = " + savePathDir + " filename = " + filename);
        // Rejects names that escape the folder, such as "../x", before anything is downloaded.
        if (!isInsideDir(cachePathDir, filename)){
            Log.e(TAG,"filename resolves outside save dir : " + filename);
            return;
        }
        downloadTask = transferManager.download(mContext, bucket, cos_path, savePathDir, filename);
        final FileEvent event = new FileEvent();
        event.localPath = savePathDir + File.separator + filename;
        event.eventType = FileEvent.EVENT_DOWNLOAD;
        event.state = downloadTask.getTaskState();
        event.key = fileId;
        event.mFileCategory = FileCategory.getFileCategory(fileCategory);
        // Only non-empty ids are tracked, matching the duplicate check above.
        if (!TextUtils.isEmpty(fileId)){
            mDownloadTaskMap.put(fileId, downloadTask);
        }

        final FileData data =  (FileData) params.get("data");

        // Each callback sets progress to complete/target; for example, 512 of 2048 bytes gives
        // 0.25. When complete equals target, the download is treated as finished: the task is
        // untracked, the file is recorded through insertFileData, and downloadFinsh receives the
        // list.
        downloadTask.setCosXmlProgressListener((complete, target) -> {
            if (listener != null){
                listener.onProgress(complete,target);
            }

            event.progress = ((complete * 1.0f) / target);
            if (complete == target){
                event.state = TransferState.COMPLETED;
                if (!TextUtils.isEmpty(fileId)){
                    mDownloadTaskMap.remove(fileId);
                }

                File file = null;
                try {
                    file = new File(savePathDir ,Objects.requireNonNull(filename));
                    Log.d(TAG, "download onSuccess  " + data);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(TAG, "onSuccess ->"+ e.toString());
                }
                //todo update query to insert ctrl

                event.fileData = insertFileData(file,data);
                Log.d(TAG,"mFileEvent.FileData = " + event.fileData);


                List<FileData> callbackList = new ArrayList<>();
                if (data != null){
                    callbackList.add(event.fileData);
                }

                if (event.state != TransferState.COMPLETED){
                    event.state = TransferState.COMPLETED;
                    EventBus.getDefault().post(event);
                }
                if (!TextUtils.isEmpty(fileId)){
                    mDownloadTaskMap.remove(fileId);
                }
                if (listener != null){
                    listener.downloadFinsh(callbackList);
                }
            }
            // Posts the same FileEvent instance on every progress callback, including the final
            // one.
            EventBus.getDefault().post(event);
        });

        // onSuccess only logs. On failure the task is untracked, so a later downloadFile with the
        // same id can retry, and the caller gets the exception.
        downloadTask.setCosXmlResultListener(new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                COSXMLDownloadTask.COSXMLDownloadTaskResult result1 = (COSXMLDownloadTask.COSXMLDownloadTaskResult)result;
                Log.e(TAG,"download onSuccess headers = " + result1.headers + " ,filename = " + filename + " ,result = " + result1.printResult());
            }

            @Override
            public void onFail(CosXmlRequest request, CosXmlClientException clientException, CosXmlServiceException serviceException) {
                // The client exception is reported when present; otherwise the service exception
                // is reported.
                Exception e = clientException;
                if (e == null){
                    e = serviceException;
                }
                Log.d(TAG,"download onFail = " + e + "filename = " + fileId);

                if (!TextUtils.isEmpty(fileId)){
                    mDownloadTaskMap.remove(fileId);
                }
                if (listener != null){
                    listener.onFail(e);
                }
            }
        });


        // Only logs. setDownloadPriorityTask replaces this listener for the prioritised task.
        downloadTask.setTransferStateListener(state -> Log.d(TAG,"download onStateChanged = " + state + " ,filename = " + filename));

    }

    /**
     * Canonical paths resolve ".." and symlinks before the comparison. The separator is appended
     * so that a base of /a/img does not accept /a/img2/x. An IOException returns false, which
     * refuses the download.
     */
    private static boolean isInsideDir(File dir, String name) {
        try {
            String base = dir.getCanonicalPath();
            String target = new File(dir, name).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            Log.e(TAG, "isInsideDir err = " + e);
            return false;
        }
    }

    /**
     * Fills local path, size, cover and md5 from the downloaded file, then fileId, sync state and
     * category extras. It then updates or adds the row keyed by fileId. It returns null, writing
     * nothing, when the file is missing.
     */
    private FileData insertFileData(File file,FileData data) {
        if (file == null || !file.exists()){
            Log.d(TAG,"insertFileData file is null");
            return null;
        }
        FileCategory category = data.getFileCategory();
        String path = file.getAbsolutePath();
        Log.d(TAG,"file path = " + path);


        // A size of 0 is treated as unknown and is taken from the file length.
        if (data.size == 0){
            //只有应用，图片，分页中填写了文件信息，其他的待作补充
            data.size = file.length();
        }


        data.path = path;
        if (!TextUtils.isEmpty(data.path) && new File(data.path).exists()){
            data.cover = data.path; // cover use local cover 提高封面生成速度
            SSLog.d(TAG,"insert data : update cover to local path: " + data.cover);
        }
        // Uses the metadata md5 when present; otherwise hashes the downloaded file.
        data.md5 = data.getMetaData().md5;
        if (TextUtils.isEmpty(data.md5)){
            data.md5 = MD5Util.getMD5(file);
        }
        // The metadata fileid replaces any id already on data. When it is empty, a fresh UUID is
        // used, so the lookup below finds no row and a new one is added.
        data.fileId = data.getMetaData().fileid;
        if (TextUtils.isEmpty(data.fileId)){
            data.fileId = UUID.randomUUID().toString();
        }
        data.syncState = FileSyncState.COMPLETE;

        switch (category){
            case VIDEO:
                // Duration comes from MediaMetadataRetriever. The same VideoInfo passes width and
                // height into the MediaStore video row.
                VideoInfo info = getVideoInfo(Uri.parse("file://"+file.getAbsolutePath()));
                data.duration = info.duration;
                notifyMediaStore(file,info);
                break;
            case IMAGE:
                //todo 添加图片宽高，持续时间
                notifyMediaStore(file,null);

                break;
            case URL:
                data.webUrl = data.getMetaData().url;
                // mainUrl is webUrl without its query string.
                data.mainUrl = subWebUrl(data.webUrl);
                data.title = data.getMetaData().title;
                break;
            case DOC:
                // The suffix is taken from the local path, and format is its FormatEnum type.
                data.suffix = DocumentUtil.getFileType(path);
                FormatEnum  format = FormatEnum.getFormat(data.suffix);
                data.format = format.type;
                break;
            default:
                break;
        }

        // Upsert keyed by fileId: update if a row exists, otherwise insert.
        boolean exist = FileDBManager.getInstance().getFileDataByFileId(data.fileId) != null;
        if (exist){
            Log.d("ABC","update FileData = " + data);
            FileDBManager.getInstance().updateFileData(data);
        }else{
            Log.d("ABC","add FileData = " + data);
            FileDBManager.getInstance().addFileData(data);
        }
        return data;
    }

    /**
     * Keeps the text before the first '?'; for example, "host/page?id=3" gives "host/page". Text
     * without '?' is returned whole, and empty input returns "".
     */
    private String subWebUrl(String webUrl) {
        if (TextUtils.isEmpty(webUrl)){
            return "";
        }
        String[] sp = webUrl.split("\\?");
        return sp[0];
    }


    /**
     * A setDataSource failure is logged and leaves all fields 0. Fields are parsed in
     * order, so if duration fails, width and height also stay 0.
     */
    private VideoInfo getVideoInfo(Uri ui) {
        VideoInfo  info = new VideoInfo();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try{
            retriever.setDataSource(mContext, ui);
            // extractMetadata can return null, which makes parseLong throw. The catch below
            // absorbs that.
            info.duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            info.w = Float.parseFloat(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            info.h = Float.parseFloat(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        }catch (Exception e){
            e.printStackTrace();
        }

        Log.e(TAG,ui + " getVideoInfo info = " + info);
        return info;
    }

    /**
     * A null info means the file is registered as an image; otherwise as a video. A row is
     * inserted into the external Images or Video table, and a media-scan broadcast is then sent
     * for the path. Any exception is logged and swallowed.
     */
    private void notifyMediaStore(File file,VideoInfo info) {
        try {
            ContentValues cv = new ContentValues();
            String fileName = file.getName();
            String path = file.getPath();
            long date = System.currentTimeMillis();
            // DATE_ADDED and DATE_MODIFIED take seconds while DATE_TAKEN takes milliseconds; for
            // example, 5000 ms is stored as 5.
            cv.put(MediaStore.MediaColumns.DATE_ADDED, date / 1000);
            cv.put(MediaStore.MediaColumns.DATE_MODIFIED, date / 1000);


            cv.put(MediaStore.MediaColumns.DATE_TAKEN, date);

            boolean isVideo = info != null;


            if (isVideo) {
                cv.put(MediaStore.MediaColumns.MIME_TYPE, "video/*");
                // BUCKET_DISPLAY_NAME is written only on Android Q and above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    cv.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, "cache");
                }
                cv.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                cv.put(MediaStore.Video.VideoColumns.TITLE, fileName);
                cv.put(MediaStore.Video.VideoColumns.DATA, path);
                cv.put(MediaStore.Video.VideoColumns.SIZE, file.length());
                // Zero width or height, as left by a failed parse, is not written.
                if (info.w > 0){
                    cv.put(MediaStore.Video.VideoColumns.WIDTH, info.w);
                }
                if(info.h > 0){
                    cv.put(MediaStore.Video.VideoColumns.HEIGHT, info.h);
                }
                mContext.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cv);
            }else {
                cv.put(MediaStore.MediaColumns.MIME_TYPE, "image/*");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    cv.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, "cache");
                }
                cv.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                cv.put(MediaStore.MediaColumns.TITLE, fileName);
                cv.put(MediaStore.MediaColumns.DATA, path);
                cv.put(MediaStore.MediaColumns.SIZE, file.length());
                cv.put(MediaStore.Video.VideoColumns.ORIENTATION, 0);
                mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);

            }
            Log.d("SmartInsert", "insert cv = " + cv.toString());

            Uri uri = Uri.parse("file://" + path);
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            mContext.sendBroadcast(intent);

        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("SmartInsert", "insert err= " + ex);
        }
    }

    /**
     * Returns a signed GET URL for cosPath. It returns "" when bucket or service is missing, and
     * null when signing throws CosXmlClientException, so callers must handle both.
     */
    public String preDownloadSignedUrl(String cosPath) {
        String urlWithSign = null;
        try {
            Log.d("AOP","cospath = " + cosPath);
            mHelper.checkPreCondition("preDownloadSignedUrl");

            BucketInfo bucketInfo = mHelper.getBucketInfo();
            Log.d("SmartPre","preDownloadSignedUrl get mBucketInfo = " + bucketInfo);
            CosXmlService cosXmlService = mHelper.getCosXmlService();
            if (bucketInfo == null || cosXmlService == null){
                return "";
            }
            String bucket = mHelper.getBucketInfo().bucket;

            Log.d("SmartPre"," bucket = " + bucket +" , cosPath = " + cosPath );
            PresignedUrlRequest  presignedUrlRequest = new PresignedUrlRequest(bucket, cosPath);
            presignedUrlRequest.setRequestMethod("GET");

            // 获取预签名 URL
            urlWithSign = mHelper.getCosXmlService().getPresignedURL(presignedUrlRequest);
            Log.d("SmartPre","urlWithSign created for cosPath = " + cosPath);

        }catch (CosXmlClientException clientException){
            //请求失败
            clientException.printStackTrace();
            Log.d(TAG,"e = " + clientException.toString());
        }
        return urlWithSign;
    }

    private FilePreviewHelper previewHelper;
    /**
     * Delegates to the FilePreviewHelper built in setPreCreateHeleper.
     */
    public FilePreviewInfo getFilePreviewInfo(FileData fileData,String cosFilekey){

        return previewHelper.getFilePreviewInfo(fileData,cosFilekey);
    }

    /**
     * 取消下载任务
     * @param filename  fileName
     */
    public void cancelDownloadTask(List<String> filename) {
        // Every tracked task for the name is cancelled and removed, whatever its state.
        if (filename == null){
            return;
        }
        for (String name : filename) {
            if (TextUtils.isEmpty(name)){
                continue;
            }
            // Names are resolved through the static fileIdMap. A name with no recorded id is
            // skipped.
            String fileId = fileIdMap.get(name);
            if (TextUtils.isEmpty(fileId)){
                continue;
            }
            COSXMLDownloadTask task = mDownloadTaskMap.get(fileId);
            if (task != null){
                try {
                    task.cancel();
                    mDownloadTaskMap.remove(fileId);
                    Log.d("SmartDel","mDownloadTaskMap remove download -> " );
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            // The name mapping is dropped even when no task was tracked for it.
            fileIdMap.remove(name);
        }
    }



    /**
     * 把需要优先下载的任务提前，其他任务等这个回调后继续，期间所有任务暂停
     * @param fileId
     */
    public void setDownloadPriorityTask(String fileId){
        // Pauses every other tracked task and watches this task's state. Its result listener from
        // immediateDownloadFiles stays, so its map removal and the caller's onFail still run.
        // Either outcome resumes all remaining tasks.
        if (TextUtils.isEmpty(fileId)){
            return;
        }
        // An untracked id returns before any task is paused.
        if (!mDownloadTaskMap.containsKey(fileId)){
            return;
        }

        for (Map.Entry<String, COSXMLDownloadTask> entry : mDownloadTaskMap.entrySet()) {
            if (!TextUtils.equals(entry.getKey(),fileId)){
                entry.getValue().pause();
            }else{
                // Replaces the task's logging state listener. Completion or failure then resumes
                // every task still in the map, including ones paused elsewhere.
                entry.getValue().setTransferStateListener(state -> {
                    Log.d(TAG,"priority download onStateChanged = " + state);
                    if (state == TransferState.COMPLETED || state == TransferState.FAILED) {
                        onResumeAllDownloadTask();
                    }
                });
            }
        }
    }

    /**
     * Resumes every tracked task. Untracked downloads, those with an empty fileId, are unaffected.
     */
    public void onResumeAllDownloadTask() {
        for (Map.Entry<String, COSXMLDownloadTask> entry : mDownloadTaskMap.entrySet()) {
            COSXMLDownloadTask value = entry.getValue();
            if (value != null){
                value.resume();
            }
        }
    }

    /**
     * Cancels each tracked task but leaves its entry in the map. Until clear() runs, downloadFile
     * ignores those ids.
     */
    public void onCancelAllTask(){
        for (Map.Entry<String, COSXMLDownloadTask> entry : mDownloadTaskMap.entrySet()) {
            COSXMLDownloadTask value = entry.getValue();
            if (value != null){
                value.cancel();
            }
        }
    }


    /**
     * Pauses tracked tasks only. The tasks stay in the map, so onResumeAllDownloadTask can restart
     * them.
     */
    public void onPauseAllTask(){
        for (Map.Entry<String, COSXMLDownloadTask> entry : mDownloadTaskMap.entrySet()) {
            COSXMLDownloadTask value = entry.getValue();
            if (value != null){
                value.pause();
            }
        }
    }



    /**
     * An empty or untracked fileId is a no-op.
     */
    public void onPauseTask(String fileId) {
        if (TextUtils.isEmpty(fileId)){
            return;
        }
        COSXMLDownloadTask task = mDownloadTaskMap.get(fileId);
        if (task != null) {
            task.pause();
        }
    }



    /**
     * An empty or untracked fileId is a no-op.
     */
    public void onResumeTask(String fileId) {
        if (TextUtils.isEmpty(fileId)){
            return;
        }
        COSXMLDownloadTask task = mDownloadTaskMap.get(fileId);
        if (task != null) {
            task.resume();
        }
    }

    /**
     * Cancels and removes the entry from mDownloadTaskMap.
     */
    public void onCancelTask(String fileId) {
        if (TextUtils.isEmpty(fileId)){
            return;
        }
        COSXMLDownloadTask task = mDownloadTaskMap.get(fileId);
        if (task != null) {
            task.cancel();
            mDownloadTaskMap.remove(fileId);
        }
    }



    /**
     * Drops tracking without cancelling. Running tasks continue, and their later remove calls find
     * nothing.
     */
    public void clear() {
        mDownloadTaskMap.clear();
    }

    /**
     * Also builds a new FilePreviewHelper on each call, bound to the given helper.
     */
    public void setPreCreateHeleper(PreCreateHelper preCreateHeleper) {
        mHelper = preCreateHeleper;
        previewHelper = new FilePreviewHelper(this.mHelper);
    }




    /**
     * Holds values read by getVideoInfo. A zero means the value was not read.
     */
    static class VideoInfo implements Serializable {
        public float w,h;
        public long duration;

        @Override
        public String toString() {
            return "VideoInfo{" +
                    "w=" + w +
                    ", h=" + h +
                    ", duration=" + duration +
                    '}';
        }
    }




}
