/*
 * Delivers one page of search results with a total and a more-pages flag, or the failure.
 */
package com.selsarix.miitee.cloud;

import com.selsarix.miitee.data.cloud.FileData;

import java.util.List;

public interface ISearchFileCallback {
    void onSuccess(List<FileData> data, int total, boolean hasMore);

    void onFail(Throwable throwable);
}
