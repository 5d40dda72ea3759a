/*
 * Runs one keyword search for a single page of 100 results and parses the data object into a
 * FileList. fileCategory only chooses the match key: title for URL entries, filename otherwise. It
 * is not sent itself. Any failure, including a missing data object, is logged and returns null.
 */
package com.selsarix.miitee.cloud.callable;

import android.text.TextUtils;
import android.util.Log;

import com.selsarix.miitee.cloud.CloudUtils;
import com.selsarix.miitee.data.cloud.FileCategory;
import com.selsarix.miitee.data.cloud.FileList;
import com.selsarix.miitee.network.NetWorkManager;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class FileSearchCallable implements Callable<FileList> {
    private final String TAG = "MiteeCloud";
    private String fileCategory;
    private String keyword;
    private int pageIndex;
    private int pageSize;


    public FileSearchCallable(String fileCategory, String keyword, int pageIndex) {
        this.fileCategory = fileCategory;
        this.keyword = keyword;
        this.pageIndex = pageIndex;
        this.pageSize = 100;
    }


    @Override
    public FileList call() {
        Log.d(TAG, "CloudDataCallable: start");

        Map<String, Object> searchMap = new HashMap<>();
        boolean isUrlNote = TextUtils.equals(fileCategory, FileCategory.URL.category_name);
        searchMap.put("keyword", keyword);
        // Unlike the other callables here, page values go in as integers, not strings.
        searchMap.put("page_index", pageIndex);
        searchMap.put("page_size", pageSize);
        String matchKeys = isUrlNote ? "title" : "filename";
        searchMap.put("match_keys", matchKeys);
        Map<String, String> queryMap = CloudUtils.getQueryMap(searchMap);
        Log.d("FileSearchCallable", "queryMap: " + queryMap);
        ResponseBody responseBody = NetWorkManager.getInstance().getSkyworthIotService().searchFile(queryMap);
        FileList fileList = null;
        try {
            String response = responseBody.string();
            Log.d("FileSearchCallable", "response: " + response);
            JSONObject respJson = new JSONObject(response);
            JSONObject dataObject = respJson.getJSONObject("data");
            fileList = new Gson().fromJson(dataObject.toString(), FileList.class);
            if (fileList != null) {
                // Treats pageIndex as one-based: page 1 with total 250 gives 100 < 250, so there
                // is more; page 3 gives 300, so there is not.
                fileList.hasNext = pageIndex * pageSize < fileList.total;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("FileSearchCallable", "e: " + e);
        }
        return fileList;
    }
}
