package com.selsarix.miitee.cloud;

import com.selsarix.miitee.data.cloud.FileData;

import java.util.List;

/**
 * Reports sync results: a file list with a finished flag, or a failure cause.
 */
public interface FileSyncCallback2
{

    /**
     * 同步成功
     *
     * @param fileList 同步的文件列表
     */

    void onSuccess(List<FileData> fileList, boolean finished);

    /**
     * 同步失败
     *
     * @param e 同步失败原因
     */
    void onFail(Throwable e);

}
