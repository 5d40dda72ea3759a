/*
 * Sends a cloud-drive delete request built from params and reports the server's verdict. The
 * request runs on the calling thread and blocks it until the reply arrives. When a listener is
 * given, every outcome is posted to the UI thread: success, a server error code, or an exception.
 */
package com.selsarix.miitee.cloud;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsarix.miitee.base.ex.ApiException;
import com.selsarix.miitee.data.cloud.FileData;
import com.selsarix.miitee.network.NetWorkManager;
import com.selsarix.mitee.http.utils.MiteeUIThread;
import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * Deletes files from the cloud drive. params is the request body (file_keys, and file_category
 * when given); the listener is called on the UI thread.
 */
public class FileDelHelper {

    final static String TAG = "SmartDel";
    private final Gson gson = new Gson();

    public void deleteFiles(List<FileData> dataList, Map<String, Object> params,
                            ICloudManager.OnRequestResultListener<String> listener) {
        // params is serialized as-is with Gson; dataList only feeds the log line below.
        String body = gson.toJson(params);
        Log.d(TAG, "delete body => " + body + " ,size = " + (dataList == null ? 0 : dataList.size()));
        try {
            ResponseBody responseBody = NetWorkManager.getInstance().getSkyworthIotService()
                    .deleteFiles(CloudUtils.getQueryMap(null), RequestBody.create(MediaType.parse("application/json"), body));
            // The reply is a JSON object. Code 0 passes msg to onSuccess; any other code becomes
            // an ApiException carrying the code and msg.
            JSONObject object = JSON.parseObject(responseBody.string());
            int code = object.getIntValue("code");
            String msg = object.getString("msg");
            if (listener != null) {
                MiteeUIThread.execute(() -> {
                    if (code == 0) {
                        listener.onSuccess(msg, null);
                    } else {
                        listener.onFail(new ApiException(code, msg));
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions from the call or from parsing reach onFail unchanged. With a null
            // listener they are only printed.
            if (listener != null) {
                MiteeUIThread.execute(() -> listener.onFail(e));
            }
        }
    }
}
