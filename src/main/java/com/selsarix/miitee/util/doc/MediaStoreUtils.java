/*
 * Scans device storage for images, videos and documents on a background thread and hands each
 * result back on the UI thread through a Callback. getAlbumData and getDocData wrap the request in
 * a Runnable submitted to MiteeIOThread. Images and videos come from MediaStore queries. Documents
 * come from walking the external storage root plus a set of configured folders. Every scan builds
 * FileData entries, skips missing or empty files, and posts what it collected through
 * MiteeUIThread, so a caught exception still delivers the partial result.
 */
package com.selsarix.miitee.util.doc;

import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import com.selsarix.miitee.cloud.DocumentConfig;
import com.selsarix.miitee.data.cloud.FileCategory;
import com.selsarix.miitee.data.cloud.FileData;
import com.selsarix.mitee.http.utils.MiteeIOThread;
import com.selsarix.mitee.http.utils.MiteeUIThread;
import com.selsarix.mitee.user.UserGlobal;
import com.selsarix.mitee.user.utils.SpUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 类描述：文件列表读取工具类
 */

public class MediaStoreUtils {
    public static final String TAG = "MediaStoreUtils";
    private static MediaStoreUtils mInstance;

    /**
     * Lazily created singleton; synchronized so that concurrent first calls share one instance.
     */
    public static synchronized MediaStoreUtils getInstance() {
        if (mInstance == null) {
            mInstance = new MediaStoreUtils();
        }
        return mInstance;
    }

    /**
     * 获取自定义相册文件(图片&视频)
     */
    public void getAlbumData(FileCategory mFileCategory, Callback<List<FileData>> mCallback) {
        MiteeIOThread.execute(new ScanAlbumRunnable(mFileCategory, mCallback));
    }

    /**
     * 获取自定义文档文件
     */
    public void getDocData(FileCategory mFileCategory, Callback<Map<DocumentConfig.Source, List<FileData>>> mCallback) {
        MiteeIOThread.execute(new ScanDocRunnable(mFileCategory, mCallback));
    }

    /**
     * onResult receives the finished scan on the UI thread; onPathProgress is a no-op by default
     * and is called only by the document scan, on the IO thread, before scanning starts.
     */
    public interface Callback<T> {
        void onResult(T t);

        default void onPathProgress() {
        }
    }

    private class ScanAlbumRunnable implements Runnable {
        FileCategory mFileCategory;
        Callback<List<FileData>> mCallback;

        public ScanAlbumRunnable(FileCategory mFileCategory, Callback<List<FileData>> mCallback) {
            this.mFileCategory = mFileCategory;
            this.mCallback = mCallback;
        }

        @Override
        public void run() {
            // Only IMAGE and VIDEO are handled; any other category does nothing and the callback
            // is never called.
            switch (mFileCategory) {
                case IMAGE:
                    scanImage(mCallback);
                    break;
                case VIDEO:
                    scanVideo(mCallback);
                    break;
            }
        }
    }

    private class ScanDocRunnable implements Runnable {
        FileCategory mFileCategory;
        Callback<Map<DocumentConfig.Source, List<FileData>>> mCallback;

        public ScanDocRunnable(FileCategory mFileCategory, Callback<Map<DocumentConfig.Source, List<FileData>>> mCallback) {
            this.mFileCategory = mFileCategory;
            this.mCallback = mCallback;
        }

        @Override
        public void run() {
            scanDoc(mCallback);
        }
    }

    /**
     * 扫描媒体库图片
     */
    private void scanImage(Callback<List<FileData>> callback) {
        String[] imageColumns = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.SIZE,
        };

        final List<FileData> dataList = new ArrayList<>();
        // Rows come newest DATE_TAKEN first, and that order is kept because the image list is not
        // sorted afterwards.
        try (Cursor cursor = UserGlobal.appContext.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                imageColumns,
                null,
                null,
                MediaStore.Images.Media.DATE_TAKEN + " desc")) {
            // A null cursor returns from inside the try, so nothing is posted to the callback.
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                final FileData data = new FileData();
                data.fileCategory = FileCategory.IMAGE.category_name;

                // 获取图片的ID
                data.id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                // 获取图片的路径
                data.path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                data.title = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.TITLE));
                data.size = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));

                // The DATA path is checked on disk, so rows whose file is gone or has zero length
                // are dropped before an id is assigned.
                File temp = new File(data.path);
                if (!temp.exists() || temp.length() == 0) {
                    continue;
                }
                // A fresh random UUID on every scan, so the same file gets a different fileId each
                // time it is scanned.
                data.fileId = UUID.randomUUID().toString();
                data.fileName = temp.getName();
                data.addTime = temp.lastModified();

                // PDF entries that appear in the image store are excluded, matched
                // case-insensitively by extension, so "Scan.PDF" is skipped.
                if (data.path.toLowerCase().endsWith(".pdf"))
                    continue;

                data.cover = data.path; // 图片文件的封面既是文件地址
                dataList.add(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Posted to the UI thread; after a caught exception the rows gathered so far are still
        // delivered.
        MiteeUIThread.execute(new Runnable() {
            @Override
            public void run() {
                callback.onResult(dataList);
            }
        });
    }

    private void scanVideo(Callback<List<FileData>> callback) {
        String[] videoColumns = {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.MIME_TYPE
        };
        String[] thumbnailColumns = {
                MediaStore.Video.Thumbnails.DATA,
                MediaStore.Video.Thumbnails.VIDEO_ID,
        };
        final List<FileData> dataList = new ArrayList<>();
        // Videos are ordered by DATE_ADDED descending, and this order is kept in the result.
        try (Cursor cursor = UserGlobal.appContext.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                videoColumns,
                null,
                null,
                MediaStore.Video.Media.DATE_ADDED + " desc")) {
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                final FileData data = new FileData();
                data.fileCategory = FileCategory.VIDEO.category_name;

                // 获取视频的ID, 缩略图需要根据id读取
                data.id = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                // 获取视频的路径
                data.path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                data.title = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE));
                data.duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                data.size = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));

                File temp = new File(data.path);
                if (!temp.exists() || temp.length() == 0) {
                    continue;
                }
                data.fileId = UUID.randomUUID().toString();
                data.fileName = temp.getName();
                data.addTime = temp.lastModified();

                // 视频封面取自缩略图
                try (Cursor thumbnail = UserGlobal.appContext.getContentResolver().query(
                        MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                        thumbnailColumns,
                        MediaStore.Video.Thumbnails.VIDEO_ID + "=" + data.id,
                        null,
                        null)) {
                    // Only the first thumbnail row is used; if none exists, cover stays unset and
                    // the video is still kept.
                    if (thumbnail != null && thumbnail.moveToFirst()) {
                        data.cover = thumbnail.getString(thumbnail.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA));
                    }
                }
                // Videos with a zero or negative duration are dropped, even when a thumbnail was
                // found.
                if (data.duration > 0) {
                    dataList.add(data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        MiteeUIThread.execute(new Runnable() {
            @Override
            public void run() {
                callback.onResult(dataList);
            }
        });
    }

    private void scanDoc(Callback<Map<DocumentConfig.Source, List<FileData>>> callback) {
        if (callback != null) {
            callback.onPathProgress();
        }
        // Maps each source to its files; the ALL bucket collects root-level files plus the files
        // of every scanned path.
        final Map<DocumentConfig.Source, List<FileData>> fileCacheMap = new HashMap<>();
        try {
            fileCacheMap.put(DocumentConfig.Source.ALL, scanRootPathFile());

            // User-configured folders, stored in shared preferences under "doc_scan_path", are
            // scanned first, then the built-in DocumentConfig.ALL_SCAN_PATHS.
            List<String> allScanPaths = SpUtil.getList(UserGlobal.appContext, "doc_scan_path");
            if (allScanPaths == null) {
                allScanPaths = new ArrayList<>();
            }
            allScanPaths.addAll(Arrays.asList(DocumentConfig.ALL_SCAN_PATHS));

            for (String scanPath : allScanPaths) {
                DocumentConfig.Source source = DocumentConfig.getSourceByPath(scanPath);
                List<FileData> fileDataList = scanLocalPathFiles(scanPath);
                // Each path's files always go into ALL; for any other source they also go into
                // that source's bucket, merged with files from earlier paths of the same source.
                fileCacheMap.get(DocumentConfig.Source.ALL).addAll(fileDataList);
                if (!DocumentConfig.Source.ALL.equals(source)) {
                    if (fileCacheMap.containsKey(source)) {
                        fileCacheMap.get(source).addAll(fileDataList);
                    } else {
                        fileCacheMap.put(source, fileDataList);
                    }
                }
            }

            // Each bucket is sorted newest-first only after every path has been scanned, so merged
            // lists end up in one order.
            for (List<FileData> value : fileCacheMap.values()) {
                sortFiles(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The map is posted even after a caught exception and holds whatever buckets were filled
        // before it.
        MiteeUIThread.execute(new Runnable() {
            @Override
            public void run() {
                callback.onResult(fileCacheMap);
            }
        });
    }

    /**
     * 扫描根目录文件
     */
    private List<FileData> scanRootPathFile() {
        Log.i(TAG, "scanRootPathFile: start.");
        List<FileData> result = new ArrayList<>();
        try {
            File rootDir = new File(DocumentUtil.PATH_EXTERNAL);
            // Only the files directly inside PATH_EXTERNAL are read; subdirectories are not
            // entered. If listFiles returns null, the exception is caught and an empty list is
            // returned.
            for (File file : rootDir.listFiles()) {
                if (file.isDirectory() || !file.exists()) {
                    continue;
                }

                createDocData(file, result, DocumentConfig.Source.ALL);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.i(TAG, "scanRootPathFile: end, size:" + result.size());
        return result;
    }

    /**
     * 扫描本地指定位置的文件, 该位置的所有文件归结为一类
     *
     * @param localPath 本地位置
     * @return 该位置的所有文件集合
     */
    private List<FileData> scanLocalPathFiles(String localPath) {
        Log.i(TAG, "scanLocalPathFiles: start :" + localPath);
        List<FileData> fileDataList = new ArrayList<>();
        // localPath is relative to external storage: "Download" is scanned as PATH_EXTERNAL +
        // "/Download", recursively, and every file is tagged with that path's source.
        scanFile(new File(DocumentUtil.PATH_EXTERNAL + "/" + localPath), fileDataList, DocumentConfig.getSourceByPath(localPath));
        Log.i(TAG, "scanLocalPathFiles: end :" + localPath + "---size:" + fileDataList.size());
        return fileDataList;
    }

    private void scanFile(File file, List<FileData> result, DocumentConfig.Source source) {
        try {
            if (!file.exists()) {
                Log.i(TAG, "scanFile: file is not exists!!!");
                return;
            }
            if (file.isDirectory()) {
                // Any directory whose absolute path contains "emojimsg" is skipped together with
                // its whole subtree.
                if (file.getAbsolutePath().contains("emojimsg")) {
                    return;
                }
                File[] files = file.listFiles();

                if (files != null) {
                    for (File tempFile : files) {
                        // Depth-first recursion; each call catches its own exceptions, so one
                        // failing entry does not stop its siblings.
                        scanFile(tempFile, result, source);
                    }
                }
            } else {
                createDocData(file, result, source);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends an entry to result only when the suffix maps to a format in SUPPORT_FORMATS and the
     * file has a positive length; otherwise result is left unchanged.
     */
    public void createDocData(File localFile, List<FileData> result, DocumentConfig.Source source) {
        String filePath = localFile.getAbsolutePath();
        String suffix = DocumentUtil.getFileType(filePath);
        FormatEnum formatEnum = FormatEnum.getFormat(suffix);
        if (!DocumentConfig.SUPPORT_FORMATS.contains(formatEnum)) {
            return;
        }

        long size = localFile.length();
        if (size <= 0) {
            return;
        }

        FileData fileData = new FileData();
        fileData.fileCategory = FileCategory.DOC.category_name;
        fileData.title = localFile.getName();
        fileData.path = filePath;
        fileData.size = size;
        fileData.fileId = UUID.randomUUID().toString();
        fileData.fileName = localFile.getName();
        fileData.addTime = localFile.lastModified();
        fileData.suffix = suffix;
        fileData.format = formatEnum.type;
        result.add(fileData);
    }

    private void sortFiles(List<FileData> data) {
        Collections.sort(data, new Comparator<FileData>() {
            @Override
            public int compare(FileData o1, FileData o2) {
                // Sorts by lastModified descending; Long.compare avoids the overflow that
                // subtracting two long timestamps could cause.
                return Long.compare(o2.addTime, o1.addTime);
            }
        });
    }
}
