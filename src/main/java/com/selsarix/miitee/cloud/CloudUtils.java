/*
 * Helpers for cloud requests: building a string query map with user auth parameters, reading a
 * video's first frame and duration, and URL-encoding text with spaces as %20.
 */
package com.selsarix.miitee.cloud;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.Log;

import com.selsarix.miitee.util.IOTServerUtil;
import com.selsarix.mitee.user.MiteeUserInfo;
import com.selsarix.mitee.user.UserInfoHelper;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class CloudUtils {
    static final String TAG = "SmartCloud";

    public static Map<String, String> getQueryMap(Map<String, Object> queryKeys) {
        Map<String, String> queryMap = new HashMap<>();

        if (queryKeys != null) {
            // Values that are not strings go through toString, so {"page": 2} becomes "page" ->
            // "2".
            for (Map.Entry<String, Object> entry : queryKeys.entrySet()) {
                if (entry.getValue() instanceof String) {
                    queryMap.put(entry.getKey(), (String) entry.getValue());
                } else {
                    queryMap.put(entry.getKey(), entry.getValue().toString());
                }
            }
        }

        //添加公共参数
        MiteeUserInfo miteeUserInfo = UserInfoHelper.getMiteeUserInfo();
        // Without user info the map carries only the caller's keys; with it, ak and mode are added
        // and the map is replaced by IOTServerUtil's result.
        if (miteeUserInfo != null) {
            String oauth_token = miteeUserInfo.access_token;
            Log.d("SyncTask", "getPublicQueryMap: selsarixUserInfo = " + miteeUserInfo.toString());
            queryMap.put("ak", oauth_token);
            queryMap.put("mode", "personal");
            queryMap = IOTServerUtil.getQueryMap(queryMap);
        } else {
            Log.d("SyncTask", "getPublicQueryMap: user info is null !!!");
        }

        return queryMap;
    }

    /**
     * Returns a two-element array of the frame Bitmap and the duration as a Long in milliseconds;
     * an empty path gives null and 0, as does any error while opening the file or grabbing the
     * frame.
     */
    public static Object[] getVideoThumbnailDetail(String videoPath) {
        Bitmap b = null;
        long duration = 0;

        if (TextUtils.isEmpty(videoPath)) {
            return new Object[]{b, duration};
        }

        MediaMetadataRetriever mmr = null;
        try {
            mmr = new MediaMetadataRetriever();
            mmr.setDataSource(videoPath, new HashMap<String, String>());
            b = mmr.getFrameAtTime();
            // A missing or non-numeric duration leaves it at 0 and still returns the frame.
            try {
                //durationStr可以转化为long变量
                String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                duration = Long.parseLong(durationStr);
                Log.e(TAG, "getVideoThumbnail duration = " + duration);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e(TAG, "getVideoThumbnail e = " + e.toString());
            return new Object[]{null, 0L};
        } finally {
            if (mmr != null) {
                // Released in finally so the retriever is freed on both the success and the error
                // paths.
                try { mmr.release(); } catch (java.io.IOException ignored) { }
            }
        }

        return new Object[]{b, duration};
    }

    /**
     * Utf-8编码
     */
    public static String getEncodeStr(String str){
        String nickName = "";
        try {
            // URLEncoder writes spaces as '+', which is rewritten to %20, so "a b" becomes
            // "a%20b"; a literal '+' is already encoded as %2B and stays as it is.
            nickName = URLEncoder.encode(str, "utf-8").replaceAll("\\+", "%20");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nickName;
    }
}
