/*
 * Returns a new empty list on every call; fileCategory is stored but never read, and needGetAll
 * only appears in the log line.
 */
package com.selsarix.miitee.cloud.callable;

import android.util.Log;

import com.selsarix.miitee.data.cloud.FileData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class FileDBCallable implements Callable<List<FileData>> {
    private String fileCategory;
    private boolean needGetAll;
    private static final String TAG = "why_test";

    public FileDBCallable(String fileCategory, boolean needGetAll) {
        this.fileCategory = fileCategory;
        this.needGetAll = needGetAll;
    }

    @Override
    public List<FileData> call() throws Exception {
        Log.e(TAG, Thread.currentThread().getName() + " FileDBCallable start" + " isServerDataEmpty = " + needGetAll);
        List<FileData> dataList = new ArrayList<>();
        Log.d(TAG, "call: dataList = " + dataList);
        return dataList;
    }

}
