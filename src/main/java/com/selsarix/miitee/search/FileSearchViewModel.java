/*
 * Backs a file search screen in three parts: a per-category history of search words, paged cloud
 * searches, and sharing of found files by category. The history is kept in shared preferences as a
 * JSON list. Every history read goes through getSearchRecord, which reloads from storage and
 * publishes to mSearchRecord, so add and delete work on a fresh copy and then persist it. Search
 * callbacks are posted to MiteeUIThread before any LiveData is set, and the mCurPage and mHasNext
 * values written there drive onNext. Sharing a cloud-only video first asks to sync, downloads it
 * behind a DownloadDialog, then shares the local copy.
 */
package com.selsarix.miitee.search;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.selsarix.miitee.R;
import com.selsarix.miitee.base.mvvm.BaseViewModel;
import com.selsarix.miitee.cloud.CloudManagerFactory;
import com.selsarix.miitee.cloud.ICloudManager;
import com.selsarix.miitee.cloud.ISearchFileCallback;
import com.selsarix.miitee.data.cloud.FileCategory;
import com.selsarix.miitee.data.cloud.FileData;
import com.selsarix.miitee.dialog.DownloadDialog;
import com.selsarix.miitee.dialog.SDialog;
import com.selsarix.miitee.homepage.cloud.ShareUriTool;
import com.selsarix.miitee.share.ShareActivity;
import com.selsarix.miitee.share.ShareOut;
import com.selsarix.miitee.util.ToastUtils;
import com.selsarix.miitee.util.doc.DocumentUtil;
import com.selsarix.miitee.util.logger.SSLog;
import com.selsarix.miitee.util.sp.FileSpUtil;
import com.selsarix.mitee.http.utils.MiteeUIThread;
import com.selsarix.mitee.user.UserGlobal;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FileSearchViewModel extends BaseViewModel {
    /**
     * These values tell observers whether the latest result came from a fresh search (REFRESH) or
     * from loading the next page (NEXT).
     */
    public static final int QUERY_STATE_REFRESH = 0;
    public static final int QUERY_STATE_NEXT = 1;
    private static final String TAG = "FileSearch";
    /**
     * The category string is appended to this prefix, so each category keeps its own history under
     * its own preference key.
     */
    private static final String SEARCH_RECORD = "FileSearchRecord_";
    private final MutableLiveData<List<String>> mSearchRecord = new MutableLiveData<>();
    private final MutableLiveData<List<FileData>> mSearchResult = new MutableLiveData<>();
    private final MutableLiveData<Integer> mCount = new MutableLiveData<>();
    private int mQueryState = QUERY_STATE_REFRESH;
    /**
     * The last page index that loaded successfully; pages start at 1, and 0 means nothing has
     * loaded yet.
     */
    private int mCurPage = 0;
    /**
     * False until a successful response reports more pages, and reset on failure, so onNext does
     * nothing after an error.
     */
    private boolean mHasNext = false;
    private DownloadDialog downloadDialog;
    private SDialog mSyncDialog;

    /**
     * Reads the stored JSON on every call rather than caching it. A missing or empty value yields
     * a null list, not an empty one, and that null is also pushed to observers.
     */
    public LiveData<List<String>> getSearchRecord(String category) {
        String searchRecord = FileSpUtil.getString(UserGlobal.appContext, SEARCH_RECORD + category);
        List<String> result = null;
        if (!TextUtils.isEmpty(searchRecord)) {
            result = new Gson().fromJson(searchRecord, new TypeToken<List<String>>() {
            }.getType());
        }
        mSearchRecord.setValue(result);
        return mSearchRecord;
    }

    /**
     * Keeps the history most-recent-first, with no duplicates and at most 10 entries. For example,
     * with [a, b, c] stored and word b, b is removed and reinserted at the front, giving [b, a,
     * c]. An eleventh distinct word pushes the oldest entry off the end.
     */
    public void addSearchRecord(String category, String word) {
        List<String> searchRecord = getSearchRecord(category).getValue();
        if (searchRecord == null) {
            searchRecord = new ArrayList<>();
        }
        // Removing through the iterator avoids ConcurrentModificationException and drops every
        // copy of the word, not only the first.
        Iterator<String> iterator = searchRecord.iterator();
        while (iterator.hasNext()) {
            String temp = iterator.next();
            if (TextUtils.equals(word, temp)) {
                iterator.remove();
            }
        }
        searchRecord.add(0, word);
        if (searchRecord.size() > 10) {
            // The sublist is copied into a new ArrayList so the kept list no longer depends on the
            // longer backing list.
            searchRecord = new ArrayList<>(searchRecord.subList(0, 10));
        }
        FileSpUtil.putString(UserGlobal.appContext, SEARCH_RECORD + category, new Gson().toJson(searchRecord));
        mSearchRecord.setValue(searchRecord);
    }

    /**
     * Only the first matching entry is removed, and storage is rewritten only when a match is
     * found; observers are updated either way.
     */
    public void deleteSearchRecord(String category, String word) {
        List<String> searchRecord = getSearchRecord(category).getValue();
        if (searchRecord == null || searchRecord.isEmpty()) {
            Log.d(TAG, "deleteSearchRecord: list is empty");
            return;
        }
        for (String record : searchRecord) {
            if (TextUtils.equals(record, word)) {
                searchRecord.remove(record);
                FileSpUtil.putString(UserGlobal.appContext, SEARCH_RECORD + category, new Gson().toJson(searchRecord));
                // Breaking right after the removal is what keeps the for-each loop from continuing
                // over a list it has just modified.
                break;
            }
        }
        mSearchRecord.setValue(searchRecord);
    }

    /**
     * Deletes the key entirely, so the next getSearchRecord returns null.
     */
    public void clearSearchRecord(String category) {
        FileSpUtil.remove(UserGlobal.appContext, SEARCH_RECORD + category);
        mSearchRecord.setValue(null);
    }

    public LiveData<List<FileData>> getSearchResult() {
        return mSearchResult;
    }

    public MutableLiveData<Integer> getCount() {
        return mCount;
    }

    public int getQueryState() {
        return mQueryState;
    }

    /**
     * Always starts from page 1. The state is set before the request so observers can read it when
     * the result arrives.
     */
    public void search(String folderId, String word) {
        mQueryState = QUERY_STATE_REFRESH;
        searchFile(folderId, word, 1);
    }

    /**
     * Requests page mCurPage + 1 only when the last response said more pages exist. For example,
     * after page 2 arrived with hasNext true, this loads page 3.
     */
    public void onNext(String folderId, String word) {
        if (mHasNext) {
            mQueryState = QUERY_STATE_NEXT;
            searchFile(folderId, word, mCurPage + 1);
        }
    }

    private void searchFile(String folderId, String word, final int pageIndex) {
        // Only the first page switches to the loading state. The callbacks below still set
        // LOAD_FINISH or LOAD_ERROR for every page.
        if (pageIndex == 1) {
            loadStateLiveData.setValue(LoadState.LOADING);
        }
        CloudManagerFactory.getCloudManager().searchFile(folderId, word, pageIndex, new ISearchFileCallback() {
            @Override
            public void onSuccess(final List<FileData> data, int total, final boolean hasNext) {
                MiteeUIThread.execute(new Runnable() {
                    @Override
                    public void run() {
                        loadStateLiveData.setValue(LoadState.LOAD_FINISH);
                        // mSearchResult receives only this page's items, not a list built up
                        // across pages.
                        List<FileData> result;
                        // Copying into a new list lets the placeholder be added without touching
                        // the callback's list, and turns a null result into an empty one.
                        if (data == null) {
                            result = new ArrayList<>();
                        } else {
                            result = new ArrayList<>(data);
                        }
                        // an empty placeholder item is appended after the last page
                        if (!hasNext && result.size() > 0) {
                            // An empty final page gets no placeholder, so a search with no hits
                            // produces an empty list.
                            result.add(new FileData());
                        }
                        mSearchResult.setValue(result);
                        mCount.setValue(total);
                        // Paging state moves only on success, so mCurPage always names the last
                        // page actually received.
                        mHasNext = hasNext;
                        mCurPage = pageIndex;
                    }
                });
            }

            @Override
            public void onFail(Throwable ex) {
                MiteeUIThread.execute(new Runnable() {
                    @Override
                    public void run() {
                        loadStateLiveData.setValue(LoadState.LOAD_ERROR);
                        // Further onNext calls are ignored until a new search succeeds; mCurPage
                        // and the last posted result keep their values.
                        mHasNext = false;
                    }
                });
            }
        });
    }

    public void pushToTv(Context context, FileData fileData) {

    }

    public void delFiles(List<FileData> fileDataList, ICloudManager.OnRequestResultListener<String> listener) {
        CloudManagerFactory.getCloudManager().delFiles(fileDataList, listener);
    }

    /**
     * Dispatches on the category decoded from fileCategory; a null file or an unrecognised
     * category ends here silently. IMAGE and DOC need a local path, VIDEO falls back to a cloud
     * download when there is no path, and URL needs an http or https address.
     */
    public void shareFile(Context context, FileData data) {
        if (data == null) {
            Log.d(TAG, "data is null .");
            return;
        }
        FileCategory cate = FileCategory.getFileCategory(data.fileCategory);
        SSLog.d(TAG, "share cate = " + cate);
        if (cate == null) return;
        switch (cate) {
            case IMAGE:
                if (!TextUtils.isEmpty(data.path)) {

                    try {
                        // If sharing through the system content URI throws, the image path is
                        // handed to ShareActivity instead.
                        ShareOut.shareImage(context, ShareUriTool.getImageUriFromPath(context, data.path));
                    } catch (Exception e) {
                        e.printStackTrace();
                        ShareActivity.startShareUMImage(context, "", data.path);
                    }
                }
                break;
            case VIDEO:
                if (!TextUtils.isEmpty(data.path)) {
                    startShareLocalVideo(context, data);
                } else {
                    startShareCloudVideo(context, data);
                }
                break;
            case DOC:
                if (TextUtils.isEmpty(data.path)) break;
                try {
                    // The size check runs before each share route, so an oversized document stops
                    // here with a toast and nothing is shared.
                    if (!isSupportShare(context, data.path)) return;
                    ShareOut.shareFile(context, data.path);

                } catch (Exception e) {
                    e.printStackTrace();
                    if (!isSupportShare(context, data.path)) return;
                    ShareActivity.startShareFile(context, data.fileName, data.path);
                }
                break;
            case URL:
                String url = data.webUrl;
                if (validUrl(url)) {
                    ShareOut.shareWeb(context, url);
                }
                break;
            default:
                SSLog.d(TAG, "unsupported category .");
        }
    }

    private boolean validUrl(String web) {
        if (web == null) return false;
        web = web.toLowerCase();
        if (web.startsWith("http://") || web.startsWith("https://")) return true;
        return false;
    }

    // documents of 10 MB or more are not shared
    private boolean isSupportShare(Context context, String path) {
        File file = new File(path);
        // File.length() returns 0 for a missing file, whose formatted size has no "MB", so it is
        // allowed through.
        long fileSize = file.length();
        String size = Formatter.formatFileSize(context, fileSize);
        // Only sizes that format in MB are tested, by comparing the number
        // DocumentUtil.matchNumber extracts from the text with 10.
        if (size.contains("MB")) {
            double result = DocumentUtil.matchNumber(size);
            if (result >= 10) {
                ToastUtils.getInstance().showGlobalShort(context.getResources().getString(R.string.miitee_file_10m_not_support));
                return false;
            }
        }
        return true;
    }

    private void startShareCloudVideo(Context context, FileData fileData) {
        // Asks the user to sync first. Only a confirming click starts the download; nothing is
        // done here on cancel.
        mSyncDialog = new SDialog(context,
                context.getResources().getString(R.string.miitee_syn_then_share),
                context.getResources().getString(
                        R.string.cancel),
                context.getResources().getString(R.string.miitee_start_syn)
                , new SDialog.SDialog2Listener() {
            @Override
            public void onClick(boolean cancel, View view) {
                if (!cancel) {
                    mSyncDialog.dismiss();
                    // The progress dialog is shown before the request so the user can cancel the
                    // transfer by file id.
                    showDownloadDialog(context, fileData);
                    // Callbacks not overridden here only log, and onFail's super call also toasts
                    // the error message.
                    CloudManagerFactory.getCloudManager().offerFileDownload(fileData, new SimpleFileOperateImpl<List<FileData>>() {
                        @Override
                        public void downloadFinsh(final List<FileData> fileDataList) {
                            super.downloadFinsh(fileDataList);
                            MiteeUIThread.execute(new Runnable() {
                                @Override
                                public void run() {
                                    // Only the first downloaded file is shared, and sharing starts
                                    // before the dialog is closed.
                                    if (fileDataList != null && fileDataList.get(0) != null) {
                                        startShareLocalVideo(context, fileDataList.get(0));
                                    }
                                    // The isShowing check covers the case where the user already
                                    // closed the dialog through its cancel button.
                                    if (downloadDialog != null && downloadDialog.isShowing()) {
                                        downloadDialog.dismiss();
                                    }
                                }
                            });

                        }

                        @Override
                        public void onFail(Throwable e) {
                            super.onFail(e);
                            MiteeUIThread.execute(new Runnable() {
                                @Override
                                public void run() {
                                    if (downloadDialog != null && downloadDialog.isShowing()) {
                                        downloadDialog.dismiss();
                                    }
                                }
                            });

                        }
                    });
                }
            }
        });
        mSyncDialog.show();
    }

    private void showDownloadDialog(Context context, FileData fileData) {
        // Overwrites the field, so the download callbacks dismiss whichever dialog the field holds
        // when they run.
        downloadDialog = new DownloadDialog(context,
                context.getResources().getString(R.string.miitee_cloud_downloading),
                "",
                context.getResources().getString(
                        R.string.cancel),
                new DownloadDialog.DownloadDialogListener() {
                    @Override
                    public void onBtnClick() {
                        // Cancellation is keyed by fileId, so it targets the download started for
                        // this same FileData.
                        CloudManagerFactory.getCloudManager().onCancel(fileData.fileId);
                        downloadDialog.dismiss();
                    }
                });
        downloadDialog.show();
    }


    public void renameFileName(FileData fileData, String fileName, ICloudManager.OnRequestResultListener<FileData> listener) {
        CloudManagerFactory.getCloudManager().updateFileName(fileData, fileName, listener);
    }


    /**
     * Tries the system video share through a content URI first. On failure it falls back to
     * ShareActivity, using the last path segment as the name, so "/sdcard/a/clip.mp4" gives
     * "clip.mp4". Errors in the fallback are only printed.
     */
    public void startShareLocalVideo(Context context, FileData data) {
        try {
            ShareOut.shareVideo(context, ShareUriTool.getVideoUriFromPath(context, data.path));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                String[] pathStrs = data.path.split("/");
                String name = null;
                if (pathStrs != null && pathStrs.length > 0) {
                    name = pathStrs[pathStrs.length - 1];
                }
                Log.d(TAG, "startShare: " + new Gson().toJson(data));
                Log.d(TAG, "startShare: " + name);
                ShareActivity.startShareFile(context, name, data.path);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }
}
