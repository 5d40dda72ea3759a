/*
 * Fetches file listings from the server on one background thread and merges each server record
 * with local database state before handing results to callbacks. Each public fetch submits a
 * callable to the single-thread executor and then blocks the calling thread on the Future, so
 * requests run one at a time in submission order. buildFileData fills each server record from its
 * metadata and, when the file id already exists locally, carries over path, row id, sync state and
 * last push time. A per-category sync timestamp lives in shared preferences;
 * checkFileFromDiffServer reads it and advances it.
 */
package com.selsarix.miitee.cloud;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.selsarix.miitee.cloud.callable.FileCheckCallable;
import com.selsarix.miitee.cloud.callable.FileDiffResult;
import com.selsarix.miitee.cloud.callable.FileSearchCallable;
import com.selsarix.miitee.cloud.callable.FileServerCallable;
import com.selsarix.miitee.data.cloud.FileCategory;
import com.selsarix.miitee.data.cloud.FileData;
import com.selsarix.miitee.data.cloud.FileList;
import com.selsarix.miitee.data.cloud.FileSyncState;
import com.selsarix.miitee.network.http.HttpServer;
import com.selsarix.miitee.util.clipher.MD5Util;
import com.selsarix.miitee.util.doc.DocumentUtil;
import com.selsarix.miitee.util.doc.FormatEnum;
import com.selsarix.miitee.util.logger.SSLog;
import com.selsarix.miitee.util.sp.FileSpUtil;
import com.selsarix.mitee.http.data.room.FileMetaData;
import com.selsarix.mitee.user.ImUserInfo;
import com.selsarix.mitee.user.UserGlobal;
import com.selsarix.mitee.user.UserInfoHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * 文件同步
 */

public class FileSyncHelper2 {
    private final static String TAG = "FileSync";
    private static final String SYNC_TIME_SP_SUFFIX = "_sync_time_";
    /**
     * One worker thread runs every callable in order; a get() that times out does not cancel its
     * task, which keeps holding the thread and delays later requests.
     */
    private final ExecutorService mSingleThreadExecutor = Executors.newSingleThreadExecutor(runnable -> new Thread(runnable, "FileSyncHelper"));
    private Context mContext;


    private FileSyncHelper2() {
        mContext = UserGlobal.appContext;
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and JVM class
     * initialization guarantees a single creation across threads.
     */
    private static class FileSyncHelperHolder {
        private final static FileSyncHelper2 INSTANCE = new FileSyncHelper2();
    }

    public static final FileSyncHelper2 getInstance() {
        return FileSyncHelperHolder.INSTANCE;
    }

    /**
     * Blocks up to 10 seconds. The callback always gets onSuccess: on timeout or any exception it
     * receives an empty list, and hasNext keeps whatever value was set before the failure (false
     * if get itself failed).
     */
    public void getFileList(String fileCategory, int start, int size, String userId, FileSyncCallback2 fileSyncCallback2) {
        List<FileData> fcs = new ArrayList<>();

        // 获取服务器上的文件信息
        FileServerCallable callable = new FileServerCallable(fileCategory, start, size, userId);
        Future<FileList> future = mSingleThreadExecutor.submit(callable);
        boolean hasNext = false;
        try {
            FileList fl = future.get(10, TimeUnit.SECONDS);
            if (fl != null) {
                hasNext = fl.hasNext;
                boolean isNetError = fl.isNetError;
            }

            if (fl != null && fl.list != null && !fl.list.isEmpty()) {
                // 转换json数据结构为自己的sdk数据结构
                for (FileData tempFC : fl.list) {
                    buildFileData(tempFC, fileCategory);
                }
                // Records are built in place and added only after the whole loop finishes, so an
                // exception in buildFileData leaves the list empty.
                fcs.addAll(fl.list);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (fileSyncCallback2 != null) {
            fileSyncCallback2.onSuccess(fcs, hasNext);
        }

    }


    /**
     * Asks for up to 200 entries from offset 0 that changed since the stored time (0 when no user
     * info is available). The stored time moves to time_to only when the diff is non-empty, so an
     * empty result, a timeout or an error leaves it unchanged and the next call asks from the same
     * point.
     */
    public void checkFileFromDiffServer(String fileCategory) {
        Log.d(TAG, "checkFileFromDiffServer start :" + fileCategory);
        long time = getSyncTime(fileCategory);
        FileCheckCallable callable = new FileCheckCallable(fileCategory, 0, 200, time);
        Future<FileDiffResult> future = mSingleThreadExecutor.<FileDiffResult>submit(callable);
        try {
            FileDiffResult diffResult = future.get(30, TimeUnit.SECONDS);
            if (diffResult != null && diffResult.dataList != null && !diffResult.dataList.isEmpty()) {
                saveSyncTime(fileCategory, diffResult.time_to);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, fileCategory + " ,getFileFromDiffServer e =" + e);
        }

    }

    /**
     * Waits on the Future with no timeout. On failure the callback still gets onSuccess with an
     * empty list, total 0 and hasNext false.
     */
    public void searchFile(String fileCategory, String searchTitle, int page, ISearchFileCallback searchFileCallback) {
        List<FileData> fcs = new ArrayList<>();
        FileList fileList = null;
        int total = 0;
        boolean hasNext = false;


        FileSearchCallable callable = new FileSearchCallable(fileCategory, searchTitle, page);
        Future<FileList> future = mSingleThreadExecutor.submit(callable);
        try {
            fileList = future.get();
            if (fileList != null) {
                total = fileList.total;
                hasNext = fileList.hasNext;
            }
            if (fileList != null && fileList.list != null && !fileList.list.isEmpty()) {
                // 转换json数据结构为自己的sdk数据结构
                for (FileData tempFC : fileList.list) {
                    buildFileData(tempFC, fileCategory);
                }
                fcs.addAll(fileList.list);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (searchFileCallback != null) {
            searchFileCallback.onSuccess(fcs, total, hasNext);
        }

    }

    /**
     * Key is category + "_sync_time_" + user mobile + "_" + current server enum name, so times are
     * separate per user and per server. Without user info nothing is saved, and getSyncTime then
     * returns 0.
     */
    public void saveSyncTime(String fileCategory, long time) {
        Log.d(TAG, "saveSyncTime: category = " + fileCategory + "time = " + time);
        ImUserInfo imUserInfo = UserInfoHelper.getImUserInfo();
        if (imUserInfo != null) {
            FileSpUtil.putLong(mContext, fileCategory + SYNC_TIME_SP_SUFFIX + imUserInfo.mobile + "_" + HttpServer.getInstance().getServer().name(),
                    time);
        }
    }

    public long getSyncTime(String fileCategory) {
        long time = 0;
        ImUserInfo imUserInfo = UserInfoHelper.getImUserInfo();
        if (imUserInfo != null) {
            time = FileSpUtil.getLong(mContext, fileCategory + SYNC_TIME_SP_SUFFIX + imUserInfo.mobile + "_" + HttpServer.getInstance().getServer().name(), 0);
        }
        Log.d(TAG, "getSyncTime: category = " + fileCategory + "time = " + time);
        return time;


    }

    /**
     * Delegates to FileSpUtil.clear instead of removing a single key, so every category's time is
     * dropped together.
     */
    public void clearSyncTime() {
        FileSpUtil.clear(mContext);
    }



    /**
     * Mutates the server record in place. size comes from the record's own file_size, not the
     * metadata. Only DOC gets suffix and format, derived from the file name. VIDEO duration is
     * scaled by 1000 and truncated, e.g. 12.3456 becomes 12345.
     */
    private void buildFileData(FileData fc, String fileCategory) {
        FileMetaData metaData = fc.getMetaData();
        fc.fileCategory = fileCategory;
        fc.fileId = metaData.fileid;
        fc.fileName = metaData.filename;
        fc.addTime = metaData.addtime;

        fc.md5 = metaData.md5;
        fc.size = fc.file_size;
        fc.title = metaData.title;
        FileCategory fileCategory1 = FileCategory.getFileCategory(fileCategory);
        if (fileCategory1 == FileCategory.DOC) {
            String suffix = DocumentUtil.getFileType(fc.fileName);
            FormatEnum formatEnum = FormatEnum.getFormat(suffix);
            fc.suffix = suffix;
            fc.format = formatEnum.type;
            fc.cover = metaData.tn_320x320;
        }

        if(fileCategory1 == FileCategory.IMAGE){
            fc.cover = metaData.tn_320x320;
        }

        if (fileCategory1 == FileCategory.VIDEO) {
            fc.cover = metaData.tn_320x320;
            fc.duration = (long) (metaData.duration * 1000);
        }

        if (fileCategory1 == FileCategory.URL) {
            fc.webUrl = metaData.url;
        }

        // 根据fileId查询本地数据库看看是否有
        FileData localFD = FileDBManager.getInstance().getFileDataByFileId(fc.fileId);
        // A file id with no local row is treated as not yet on the device.
        if(localFD == null){
            Log.d("APP", "find data = " + fc);
            // fc为未同步文件
            fc.syncState = FileSyncState.DOWNLOADING;
        }else{
            // fc为已同步文件,需要把本地的信息带上
            fc.path = localFD.path;
            // The local row's id, state and push time override the server's view, so local
            // progress survives a refresh.
            fc.id = localFD.id;
            fc.syncState = localFD.syncState;
            fc.lastPushTime = localFD.lastPushTime;

            // 本地文件删除了
            if(!TextUtils.isEmpty(fc.path)){
                // A recorded path whose file is gone resets the state to DOWNLOADING. This runs
                // before the MODIFYFILENAME check, so a missing file with a pending rename loses
                // that state. An empty path keeps the local state.
                File file = new File(fc.path);
                if(!file.exists()){
                    fc.syncState = FileSyncState.DOWNLOADING;
                }
                SSLog.d(TAG, "buildFileData update cover to local path: " + fc.cover);
            }


            // 给本地的文件的MD5值进行补值
            if(TextUtils.isEmpty(fc.md5) && !TextUtils.isEmpty(fc.path)){
                // MD5 is filled only when the server sent none and the file exists. The whole file
                // is hashed on the calling thread.
                File file = new File(fc.path);
                if(file.exists()){
                    fc.md5 = MD5Util.getMD5(file);
                }
            }

            // 本地有较晚修改的文件名时，使用本地的文件名
            if(fc.syncState == FileSyncState.MODIFYFILENAME){
                // Only URL entries take the local title back; other categories keep the server
                // title even though the log line below is still written.
                if(fc.getFileCategory() == FileCategory.URL){
                    fc.title = localFD.title;
                }
                Log.d(TAG,"本地有后修改的文件名,恢复修改文件名");
            }

        }


    }


}
