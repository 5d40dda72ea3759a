/*
 * Renames a cloud file on a background IO thread and, once the server accepts, updates the
 * in-memory record and its local database row. URL entries go to the metadata update endpoint with
 * a CloudMetaData body; other categories go to the rename endpoint with RenameData. Both bodies
 * carry the file key and the URL-encoded new name. The listener gets onSuccess with the updated
 * record, or onFail for request, parsing or non-zero code errors; a null record or a null response
 * body produces no callback.
 */
package com.selsarix.miitee.cloud;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsarix.miitee.base.ex.ApiException;
import com.selsarix.miitee.data.cloud.CloudMetaData;
import com.selsarix.miitee.data.cloud.FileCategory;
import com.selsarix.miitee.data.cloud.FileData;
import com.selsarix.miitee.data.cloud.FileSyncState;
import com.selsarix.miitee.data.cloud.RenameData;
import com.selsarix.miitee.network.NetWorkManager;
import com.selsarix.miitee.network.api.SkyworthIotService;
import com.selsarix.miitee.util.doc.DocumentUtil;
import com.selsarix.mitee.http.utils.MiteeIOThread;
import com.google.gson.Gson;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public class FileUpdateHelper {

    final static String TAG = "SmartUpdate";
    private final Gson gson = new Gson();

    /**
     * Returns at once. fc is read and then modified on the IO thread, so the caller should not
     * change it meanwhile.
     */
    public void updateFileName(FileData fc, String newName,  ICloudManager.OnRequestResultListener<FileData> listener){
        if(fc == null) {
            return;
        }

        Log.d(TAG, "data fc = " + fc);
        MiteeIOThread.execute(()->{
            ResponseBody mResponseBody = null;
            Map<String, String> header = CloudUtils.getQueryMap(null);
            String suffix = DocumentUtil.getFileType(fc.fileName);
            String formatName = "." + suffix;
            // The original extension is kept: if getFileType gives "pdf" for "report.pdf",
            // renaming to "summary" sends "summary.pdf". URL entries get the same extension
            // appended.
            String finalName = newName + formatName;

            String encodeStr = CloudUtils.getEncodeStr(finalName);
            // Turns any '+' in the encoded string into "%20", e.g. "my+file.pdf" becomes
            // "my%20file.pdf".
            String replaceStr = encodeStr.replaceAll("\\+", "%20");

            SkyworthIotService skyworthIotService = NetWorkManager.getInstance().getSkyworthIotService();

            // 根据文件类型判断调用哪个接口
            if(fc.getFileCategory() == FileCategory.URL) {
                CloudMetaData cloudMetaData = new CloudMetaData(fc.file_key, replaceStr);
                String urlBody = gson.toJson(cloudMetaData);
                Log.d(TAG, "url body => " + urlBody);
                RequestBody requestBody1 = RequestBody.create(MediaType.parse("application/json"), urlBody);
                try {
                    mResponseBody = skyworthIotService.updateMetaData(header, requestBody1);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onFail(e);
                    }
                    return;
                }
            }else{
                //文件重命名参数
                RenameData renameData = new RenameData(fc.file_key, replaceStr);
                String docBody = gson.toJson(renameData);
                Log.d(TAG, "doc body => " + docBody);
                RequestBody requestBody2 = RequestBody.create(MediaType.parse("application/json"), docBody);
                try {
                    mResponseBody = skyworthIotService.renameFile(header, requestBody2);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onFail(e);
                    }
                    return;
                }
            }

            // When the request returned null, the listener is not called.
            if(mResponseBody == null){
                Log.d(TAG, "mResponseBody = null ");
                return;
            }

            try {
                String result = mResponseBody.string();
                Log.d(TAG, "result => " + result);

                JSONObject object = JSON.parseObject(result);
                // fastjson's getIntValue yields 0 when "code" is absent, so such a response counts
                // as success.
                int code = object.getIntValue("code");
                String msg = object.getString("msg");
                if(code == 0){
                    // 更新成功
                    String newKey = "";
                    // A missing or malformed data object is only logged; newKey stays empty and
                    // the existing file_key is kept.
                    try{
                        JSONObject dataObject = object.getJSONObject("data");
                        newKey = dataObject.getString("new_file_key");
                        String oldKey = dataObject.getString("file_key");
                        Log.d(TAG, "newKey => " + newKey + " ,oldKey =" + oldKey);
                    }catch (Exception e){
                        e.printStackTrace();
                        Log.d(TAG, "e => " + e);
                    }


                    // 成功后更新本地的文件名称和状态
                    if(fc.getFileCategory() == FileCategory.URL){
                        // URL entries store the bare new name as title; other categories store the
                        // name with its extension as both title and fileName.
                        fc.title = newName;
                    }else{
                        fc.title = finalName;
                    }

                    if(fc.getFileCategory() != FileCategory.URL) {
                        fc.fileName = finalName;
                    }

                    if(!TextUtils.isEmpty(newKey)){
                        fc.file_key = newKey;
                    }

                    // 更新本地文件名称成功 不需要再上传
                    fc.syncState = FileSyncState.COMPLETE;
                    // The state is set to COMPLETE before the row is saved, so the stored row does
                    // not ask for another upload of the name.
                    FileDataHelper.updateFileData(fc, false);

                    if (listener != null) {
                        listener.onSuccess(fc, null);
                    }
                }else{
                    // 更新失败
                    if( listener != null){
                        // The failure carries the server's code and msg.
                        listener.onFail(new ApiException(code, msg));
                    }
                }

            } catch (Exception e) {
                // Reached when reading the body or parsing it as JSON throws.
                e.printStackTrace();
                if (listener != null) {
                    listener.onFail(e);
                }
            }
        });


    }

}
