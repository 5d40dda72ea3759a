/*
 * Collects one file category's server-side changes since fromTime, reading pages one after another
 * and recursing while more remain. Each entry is tagged as add, update or delete from its
 * metadata. Updates are copied onto the matching stored record and deletes remove the stored
 * record through FileDBManager. Every page appends to the shared dataList. Any failed page clears
 * the list, so call returns null unless all pages succeed and at least one entry arrived.
 */
package com.selsarix.miitee.cloud.callable;

import android.util.Log;

import com.selsarix.miitee.cloud.CloudUtils;
import com.selsarix.miitee.cloud.FileDBManager;
import com.selsarix.miitee.data.cloud.FileData;
import com.selsarix.miitee.data.cloud.FileDataDiff;
import com.selsarix.miitee.network.NetWorkManager;
import com.selsarix.mitee.http.data.room.FileMetaData;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class FileCheckCallable implements Callable<FileDiffResult> {
    private static final String TAG = "FileSync";
    private String fileCategory;
    private int pageIndex;
    private int pageSize;
    private long fromTime;
    private Gson gson;
    /**
     * Shared by every recursive page. call also advances pageIndex, so calling the same instance
     * again starts from the last page reached and keeps earlier entries.
     */
    List<FileData> dataList;

    public FileCheckCallable(String fileCategory, int pageIndex, int pageSize, long fromTime) {
        this.fileCategory = fileCategory;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.fromTime = fromTime;
        gson = new Gson();
        dataList = new ArrayList<>();
    }


    @Override
    public FileDiffResult call() {
        Log.d(TAG, "FileCheckCallable: start");
        return getDiffList();
    }

    private FileDiffResult getDiffList() {
        Log.d(TAG, fileCategory + ",getDiffList: page_index = " + pageIndex + "  page_size = " + pageSize);
        Map<String, Object> map = new HashMap<>();
        // Every value is sent as a string, including the numeric page fields and the time stamp.
        map.put("file_category", "" + fileCategory);
        map.put("page_index", "" + pageIndex);
        map.put("page_size", "" + pageSize);
        map.put("time_from", "" +fromTime);
        Map<String, String> queryMap = CloudUtils.getQueryMap(map);
        ResponseBody responseBody = NetWorkManager.getInstance().getSkyworthIotService().getFileDiff(queryMap);
        long time_to = 0;
        try {
            String response = responseBody.string();
            Log.d(TAG, "call: " + response);
            JSONObject respJson = new JSONObject(response);
            int code = respJson.getInt("code");
            if (code == 0) {
                JSONObject dataObj = respJson.getJSONObject("data");
                int total = dataObj.getInt("total");
                JSONObject details = dataObj.getJSONObject("details");
                // getLong throws when time_to is absent, which sends the page into the catch block
                // and clears the list.
                time_to = dataObj.getLong("time_to");
                FileDataDiff fileDataDiff = gson.fromJson(details.toString(), FileDataDiff.class);
                processData(fileDataDiff);
                Log.d(TAG, fileCategory + " ,total = " + total);
                // Pages are zero-based. With size 50 and total 120, page 0 gives 50 < 120 and page
                // 1 gives 100 < 120, so both recurse; page 2 gives 150, which stops. The recursive
                // result is ignored; only the shared list carries over.
                if ((pageIndex + 1) * pageSize < total) {
                    pageIndex++;
                    getDiffList();
                }
            } else {
                // A page refused with an error code is a failed page too.
                dataList.clear();
            }
        } catch (Exception e) {
            // A failed page ends paging and drops pages already gathered, so null is returned.
            e.printStackTrace();
            dataList.clear();
        }

        FileDiffResult resultData = null;

        if (!dataList.isEmpty()) {
            resultData = new FileDiffResult();
            resultData.dataList = dataList;
            // time_to here belongs to the page this frame fetched, the first one for the outer
            // call; 0 falls back to the current time.
            resultData.time_to = time_to == 0 ? System.currentTimeMillis() : time_to;
        }
        return resultData;
    }

    private void processData(FileDataDiff fileDataDiff) {
        if (fileDataDiff == null)
            return;

        if (fileDataDiff.adds != null && !fileDataDiff.adds.isEmpty()) {
            processAdds(fileDataDiff.adds);
        }

        if (fileDataDiff.ups != null && !fileDataDiff.ups.isEmpty()) {
            processUps(fileDataDiff.ups);
        }

        if (fileDataDiff.dels != null && !fileDataDiff.dels.isEmpty()) {
            processDels(fileDataDiff.dels);
        }
    }

    private void processAdds(List<FileData> adds) {
        FileDBManager cloudFileManager = FileDBManager.getInstance();
        for (FileData item : adds) {
            fixFileData(item, 1);
            cloudFileManager.getFileDataByFileId(item.fileId);
        }
        dataList.addAll(adds);
        Log.d(TAG, "processAdds " + fileCategory + " adds = " + adds);
    }

    private void processUps(List<FileData> ups) {
        FileDBManager cloudFileManager = FileDBManager.getInstance();
        for (FileData item : ups) {
            fixFileData(item, 2);
            FileData fileExistData = cloudFileManager.getFileDataByFileId(item.fileId);
            // Key, title and name are copied only when the incoming addTime is strictly later than
            // the stored one.
            if (fileExistData != null && item.addTime > fileExistData.addTime) {
                fileExistData.file_key = item.file_key;
                fileExistData.title = item.title;
                fileExistData.fileName = item.fileName;
            }
        }
        dataList.addAll(ups);
        Log.d(TAG, "processUps " + fileCategory + " ups = " + ups);
    }

    private void processDels(List<FileData> dels) {
        FileDBManager cloudFileManager = FileDBManager.getInstance();
        for (FileData item : dels) {
            fixFileData(item, 3);
            FileData fileExistData = cloudFileManager.getFileDataByFileId(item.fileId);

            Log.d("AAA", "processDels = " + fileExistData);
            if (fileExistData != null) {
                // Only records found by fileId are deleted; unknown ids are still passed on in
                // dataList.
                cloudFileManager.deleteFileData(fileExistData);
            }
        }
        dataList.addAll(dels);
        Log.d(TAG, "processDels " + fileCategory + " dels = " + dels);

    }

    /**
     * Callers pass 1 for adds, 2 for updates and 3 for deletes. Missing metadata gives addTime 0
     * and empty strings, so the later lookups use an empty fileId.
     */
    private void fixFileData(FileData fileData, int diff_type) {
        fileData.diff_type = diff_type;
        FileMetaData metaData = fileData.getMetaData();
        fileData.addTime = metaData != null ? metaData.addtime : 0;
        fileData.fileName = metaData != null ? metaData.filename : "";
        fileData.fileId = metaData != null ? metaData.fileid : "";
        fileData.title = metaData != null ? metaData.title : "";
        fileData.fileCategory = fileCategory;

    }
}
