/*
 * Carries the state of one transfer to EventBus subscribers, with eventType telling uploads from
 * downloads. FileDownloadHelper fills one instance per download and reposts it on each progress
 * callback. toString serializes the public fields as JSON.
 */
package com.selsarix.miitee.cloud;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.selsarix.miitee.data.cloud.FileCategory;
import com.selsarix.miitee.data.cloud.FileData;
import com.tencent.cos.xml.transfer.TransferState;

import java.io.Serializable;

public class FileEvent implements Serializable {
    public static final String EVENT_UPLOAD = "upload";
    public static final String EVENT_CANCEL = "cancel";
    public static final String EVENT_DOWNLOAD = "download";   //区别上传事件
    public static final String EVENT_START_UPLOAD = "start_upload";
    public static  final String EVENT_FINISH_UPLOAD = "finish_upload";
    public String eventType; // every task has a eventType
    public float progress;   // use for upload and download
    public TransferState state; // use for download、upload event end
    public FileData fileData;   // use for download
    public FileCategory mFileCategory;
    public String key; //for download
    public String localPath; //for download
    public String from;

    /**
     * Clears only the progress fields. key, localPath, mFileCategory and from are kept.
     */
    public void reset() {
        state = TransferState.WAITING;
        progress = 0;
        eventType = "";
        fileData = null;
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }

    public boolean isDownloadMode(){

        // These checks compare against the literal "download" and "upload" values. Other types,
        // such as start_upload, match neither.
        return TextUtils.equals(eventType,"download");
    }

    public boolean isUploadMode(){

        return TextUtils.equals(eventType,"upload");
    }

}
