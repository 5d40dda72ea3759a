/*
 * Turns the video uris of an incoming share intent into FileData records, then opens the share
 * screen with them. handleVideoIntent requires a logged-in user. It reads either one EXTRA_STREAM
 * uri or a list of them, and runs each through createFileData. That method resolves a file path,
 * rejects files inside this app's data directory and missing or empty files, and fills in the id,
 * duration, md5, size and thumbnail. If at least one record survives, a share event is logged when
 * the referrer has an authority, and IntentActivity is shown. Exceptions are caught and turned
 * into false or null.
 */
package com.selsarix.miitee.share.intent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.selsarix.miitee.data.cloud.FileCategory;
import com.selsarix.miitee.data.cloud.FileData;
import com.selsarix.miitee.log.log.LogParams;
import com.selsarix.miitee.log.log.LogSubmit;
import com.selsarix.miitee.repository.Repository;
import com.selsarix.miitee.repository.service.LoginRepository;
import com.selsarix.miitee.share.IntentActivity;
import com.selsarix.miitee.util.clipher.MD5Util;
import com.selsarix.mitee.user.UserGlobal;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class VideoIntent {

    private static final String TAG = "IntentActivity";

    /**
     * Returns true only after IntentActivity was shown. It returns false when no user info is
     * stored, when no shared video survives createFileData, or when anything throws. The multi
     * flag picks between a single EXTRA_STREAM uri and an EXTRA_STREAM list.
     */
    public static boolean handleVideoIntent(Context context, Intent intent, Uri referrerUri, boolean multi)
    {
        try {
            if (Repository.get(LoginRepository.class).querySelsarixUserInfo() == null)
            {
                return false;
            }

            List<FileData> videodatas = null;

            if (!multi) {
                videodatas = new ArrayList<>(1);
                Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                FileData data = createFileData(context, uri);
                if (data != null) {
                    videodatas.add(data);
                }
            } else {
                ArrayList<Uri> videos = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                if (videos != null) {
                    videodatas = new ArrayList<>(videos.size());
                }

                for (Uri uri : videos) {
                    FileData data = createFileData(context, uri);
                    if (data != null) {
                        videodatas.add(data);
                    }
                }
            }

            // In single mode, a rejected file still leaves an empty list, so the emptiness test
            // matters as much as the null test.
            if (videodatas == null || videodatas.isEmpty()) {
                return false;
            }

            // The authority of the referrer uri is logged as the source app. A referrer without an
            // authority skips the event but still opens the screen.
            if (referrerUri != null) {
                String appName = referrerUri.getAuthority();
                Log.d(TAG, "handleVideoIntent: appName: " + appName);
                if (!TextUtils.isEmpty(appName)) {
                    submitShareLog(videodatas.size(), appName);
                }
            }

            return startVideoActivity(context, videodatas);
        }catch (Exception e){
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Builds one record, or returns null when the video is inside this app's own data, missing,
     * zero-length, or any step throws. The cast to Activity throws for other contexts, which also
     * ends in null.
     */
    private static FileData createFileData(Context context, Uri uri)
    {
        try {
            FileData data = new FileData();
            String path = getRealPath((Activity) context,uri);
            Log.d(TAG, "video uri : " + uri);
            Log.d(TAG, "video real path : " + path);
            data.fileCategory = FileCategory.VIDEO.category_name;
            data.id = getId(context, uri);
            data.path = path;
            // When no path could be resolved, the uri string itself is kept as the path. The
            // exists and length check below then decides whether it is usable.
            if (data.path == null) {
                data.path = uri.toString();
            }
            // The data-directory check runs before duration extraction and hashing, so a rejected
            // file is never opened.
            if (isInAppDataDir(context, new File(data.path))) {
                Log.d(TAG, "video path inside app data dir, ignored : " + data.path);
                return null;
            }
            // The duration is 0 when the retriever cannot read the file.
            data.duration = getVideoDuration(data.path);

            File f = new File(data.path);
            if(!f.exists() || f.length() == 0){
                return null;
            }

            // fileId is a fresh random UUID on every call, so sharing the same video twice gives
            // two fileIds but the same md5.
            data.fileId = UUID.randomUUID().toString();
            data.md5 = MD5Util.getMD5(f);
            data.fileName = f.getName();
            data.title = f.getName();
            data.size = f.length();
            data.addTime = System.currentTimeMillis();

            // Looks up a MediaStore thumbnail whose VIDEO_ID equals data.id. If that id came from
            // the timestamp fallback in getId, a match is not expected and cover stays unset.
            String[] thumbColumns = new String[]{MediaStore.Video.Thumbnails.DATA, MediaStore.Video.Thumbnails.VIDEO_ID};
            Cursor videoThumbnail = UserGlobal.appContext.getContentResolver().query(
                    MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns,
                    MediaStore.Video.Thumbnails.VIDEO_ID + "=" + data.id, null, null);
            if (videoThumbnail != null && videoThumbnail.moveToFirst()) {
                int columnIndex = videoThumbnail
                        .getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA);
                String thumbPath = videoThumbnail.getString(columnIndex);
                data.cover = thumbPath;
            }
            if (videoThumbnail != null) {
                videoThumbnail.close();
            }

            return data;
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Both paths are made canonical, so symlinks and ".." segments cannot slip a file past the
     * prefix test. Appending the separator stops sibling names from matching. For example, with
     * base /data/user/0/app, the path /data/user/0/app2/x fails, while /data/user/0/app/files/x
     * passes.
     */
    private static boolean isInAppDataDir(Context context, File file) throws IOException {
        String dataDir = context.getApplicationInfo().dataDir;
        if (TextUtils.isEmpty(dataDir)) {
            return false;
        }
        String base = new File(dataDir).getCanonicalPath();
        String target = file.getCanonicalPath();
        return target.equals(base) || target.startsWith(base + File.separator);
    }

    /**
     * Resolves a path in three ways. First the MediaStore DATA column of the uri's row. If that
     * throws, the FileProvider reflection lookup. If the query returns no cursor, the uri's own
     * path. Returns null for a non-Activity context.
     */
    private static String getRealPath(Context context, Uri uri){

        if(!(context instanceof Activity)){
            return null;
        }
        String realPath = null;
        String[] columns = {MediaStore.Video.Media.DATA};
        // managedQuery hands the cursor to the Activity to manage, so it is not closed here.
        Cursor cursor = ((Activity)context).managedQuery(uri, columns, null, null, null);
        if (cursor != null) {
            try {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                // If the cursor has no rows, or the column is absent, getString or
                // getColumnIndexOrThrow throws. That sends control into the FileProvider fallback.
                cursor.moveToFirst();
                realPath = cursor.getString(column_index);
            } catch (Exception e) {
                e.printStackTrace();

                realPath = getFileProviderUriToPath(context, uri);
            }
        } else {
            realPath = uri.getPath();
        }

        return realPath;
    }

    // Resolves a FileProvider content uri to a file through FileProvider's private PathStrategy, via reflection.
    private static String getFileProviderUriToPath(Context context, Uri uri) {
        try {
            PackageManager pm = context.getPackageManager();
            // Walks the providers of every installed package to find the one that owns the uri's
            // authority.
            List<PackageInfo> packageInfos = pm.getInstalledPackages(PackageManager.GET_PROVIDERS);
            if (packageInfos != null) {
                String fileProviderClassName = FileProvider.class.getName();
                for (PackageInfo pkgInfo : packageInfos) {
                    ProviderInfo[] providers = pkgInfo.providers;
                    if (providers != null) {
                        for (ProviderInfo providerInfo : providers) {
                            if (uri.getAuthority().equals(providerInfo.authority)) {
                                // Only a provider declared with exactly the FileProvider class
                                // name, ignoring case, is resolved. A subclass registered under
                                // its own name falls through to null.
                                if (providerInfo.name.equalsIgnoreCase(fileProviderClassName)) {
                                    Class<FileProvider> fileProviderClass = FileProvider.class;
                                    try {
                                        Method getPathStrategy = fileProviderClass.getDeclaredMethod("getPathStrategy", Context.class, String.class);
                                        getPathStrategy.setAccessible(true);
                                        // getPathStrategy is static, hence the null receiver.
                                        // Given the authority, it returns the strategy that maps
                                        // that provider's uris back to files.
                                        Object invoke = getPathStrategy.invoke(null, context, uri.getAuthority());
                                        if (invoke != null) {
                                            String pathStrategyStringClass = FileProvider.class.getName() + "$PathStrategy";
                                            Class<?> pathStrategyClass = Class.forName(pathStrategyStringClass);
                                            Method getFileForUri = pathStrategyClass.getDeclaredMethod("getFileForUri", Uri.class);
                                            getFileForUri.setAccessible(true);
                                            Object invoke1 = getFileForUri.invoke(invoke, uri);
                                            if (invoke1 instanceof File) {
                                                String filePath = ((File) invoke1).getAbsolutePath();
                                                Log.d(TAG, "getFileProviderUriToPath, uri=" + uri + ", path=" + filePath);
                                                return filePath;
                                            }
                                        }
                                    } catch (NoSuchMethodException e) {
                                        e.printStackTrace();
                                    } catch (InvocationTargetException e) {
                                        e.printStackTrace();
                                    } catch (IllegalAccessException e) {
                                        e.printStackTrace();
                                    } catch (ClassNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Stops scanning this package's providers after the first
                                // authority match, whether or not resolution worked. The outer
                                // loop still checks the remaining packages.
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the container's duration metadata, which MediaMetadataRetriever gives in milliseconds.
     * A null value makes parseInt throw, which also yields 0.
     */
    private static int getVideoDuration(String path){
        int duration = 0;
        MediaMetadataRetriever retr;
        try {
            retr = new MediaMetadataRetriever();
            retr.setDataSource(path);
            duration = Integer.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        }catch (Exception e){
            Log.d(TAG,"getVideoDuration error : " + e.toString());
            e.printStackTrace();
        }
        Log.d(TAG,"getVideoDuration path=" + path + ", duration=" + duration);
        return duration;
    }

    /**
     * Returns the _id column of the uri's row. For a non-Activity context, a null cursor, or a
     * missing column or row, it returns the current time in milliseconds instead. So the id is not
     * guaranteed to be a MediaStore id.
     */
    private static long getId(Context context, Uri uri)
    {
        if(!(context instanceof Activity)){
            return System.currentTimeMillis();
        }

        String[] columns = {"_id"};

        Cursor mCursor = context.getContentResolver().query(uri, columns, null, null, null);

        if (mCursor != null) {
            try {
                int image_id_col = mCursor.getColumnIndexOrThrow("_id");

                mCursor.moveToFirst();

                return mCursor.getLong(image_id_col);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mCursor.close();
            }
        } else {
            return System.currentTimeMillis();
        }

        return System.currentTimeMillis();
    }

    /**
     * Sends one event per share, with the surviving video count as a string, e.g. "2" when two of
     * three uris produced records.
     */
    private static void submitShareLog(int size, String appName) {
        LogParams logParams = LogParams.newParams()
                .append("content_type", "video")
                .append("content_count", String.valueOf(size))
                .append("content_source_app", appName);
        if (logParams != null) {
            LogSubmit.event("content_bank_add_content_success", logParams.getParams());
        }
    }

    /**
     * Copies the list into a new ArrayList for IntentActivity. A context that is not an
     * AppCompatActivity throws ClassCastException here, and handleVideoIntent then returns false.
     */
    private static boolean startVideoActivity(Context context, List<FileData> videos) throws Exception
    {
        IntentActivity.show((AppCompatActivity) context, new ArrayList<>(videos));
        return true;
    }
}
