/*
 * Fetches one zero-based page of the server's file list, optionally filtered by extension, and
 * returns it with hasNext set. fileCategory is not sent; it only picks which local records to
 * purge. An empty unfiltered page triggers that purge. A request or parse failure returns a
 * FileList flagged isNetError instead of null.
 */
package com.selsarix.miitee.cloud.callable;

import android.text.TextUtils;
import android.util.Log;

import com.selsarix.miitee.cloud.CloudUtils;
import com.selsarix.miitee.cloud.FileDBManager;
import com.selsarix.miitee.cloud.ListUtil;
import com.selsarix.miitee.data.cloud.FileData;
import com.selsarix.miitee.data.cloud.FileList;
import com.selsarix.miitee.data.cloud.FileSyncState;
import com.selsarix.miitee.network.NetWorkManager;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class FileServerCallable implements Callable<FileList> {
    private String fileCategory;
    private int pageIndex;
    private int pageSize;
    private String suffix;

    public FileServerCallable(String fileCategory, int pageIndex, int pageSize, String suffix) {
        this.fileCategory = fileCategory;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.suffix = suffix;
    }


    @Override
    public FileList call() {
        Log.d("why_test", "FileServerCallable: start");
        FileList fileList = null;
        Map<String, Object> map = new HashMap<>();
        map.put("page_index", pageIndex);
        map.put("page_size", pageSize);
        if (!TextUtils.isEmpty(suffix)) {
            // An extension filter also disables the purge below, since an empty filtered page says
            // nothing about the whole group.
            map.put("exts", suffix);
        }
        Map<String, String> queryMap = CloudUtils.getQueryMap(map);
        ResponseBody responseBody = NetWorkManager.getInstance().getSkyworthIotService().getFileListSync(queryMap);
        // Placeholder so the catch block has an object to flag when reading or parsing fails.
        fileList = new FileList();
        try {
            String response = responseBody.string();
            Log.d("why_test", "response: " + response);
            JSONObject respJson = new JSONObject(response);
            JSONObject dataObject = respJson.getJSONObject("data");

            fileList = new Gson().fromJson(dataObject.toString(), FileList.class);

            if (fileList != null) {
                Log.e("why_test", "total = " + fileList.total);
            }

            if (fileList != null) {
                // 假如服务端的某个文件分组下的数据全部被删除，则客户端的数据需要清空
                if (ListUtil.isEmpty(fileList.list) && TextUtils.isEmpty(suffix)) {
                    delJunkData();
                }
                // Zero-based: page 0 with size 50 and total 120 gives 50 < 120, so there is more;
                // page 2 gives 150, so there is not.
                fileList.hasNext = (pageIndex + 1) * pageSize < fileList.total;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("why_test", "e: " + e);
            fileList.isNetError = true;
        }
        return fileList;
    }

    private void delJunkData() {
        // Only records in COMPLETE sync state are chosen, so local entries still in other sync
        // states survive the purge.
        List<FileData> junkDataList = FileDBManager.getInstance().getFileDataByCategoryAndSyncState(fileCategory, FileSyncState.COMPLETE, 0);
        Log.d("why_test", "find junk data size = " + (junkDataList != null ? junkDataList.size() : 0));
        if (!ListUtil.isEmpty(junkDataList)) {
            FileDBManager.getInstance().deleteFileDatas(junkDataList);
        }
    }
}
