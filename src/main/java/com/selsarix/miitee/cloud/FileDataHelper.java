/*
 * Static shortcuts over FileDBManager.getInstance(). Writes take an isThread flag: true queues the
 * call on one shared single-thread executor, and false runs it on the caller's thread. Reads
 * always run on the caller's thread.
 */
package com.selsarix.miitee.cloud;

import com.selsarix.miitee.data.cloud.FileCategory;
import com.selsarix.miitee.data.cloud.FileData;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FileDataHelper {

    /**
     * One worker thread named file-db runs queued writes one at a time in submission order, so a
     * queued add followed by a queued update keep their order.
     */
    private static final Executor mExecutor = Executors.newSingleThreadExecutor((runnable) -> {
            return new Thread(runnable,"file-db");
    });
    /**
     * When queued, the method returns before the row is written.
     */
    public static void addFileDataInThread(FileData data,boolean isThread){
        if(isThread){
            mExecutor.execute(() -> {
                FileDBManager.getInstance().addFileData(data);
            });
        }else {
            FileDBManager.getInstance().addFileData(data);
        }
    }

    /**
     * Passes the enum's category_name, the string stored in the category column; a null category
     * throws here.
     */
    public static FileData getFileDataByCategoryAndName(FileCategory category,String name) {
        return FileDBManager.getInstance().getFileDataByCategoryAndName(category.category_name,name);
    }


    public static FileData getFileDataByFileId(String fileId) {
        return FileDBManager.getInstance().getFileDataByFileId(fileId);
    }

    public static List<FileData> getUploadFileDataList() {
        // Rows whose state column equals 2.
        return FileDBManager.getInstance().getAllFileDataByState(2);
    }

    public static void delFileDataByFileId(String fileId,boolean isThread) {
        if(isThread){
            mExecutor.execute(() -> {
                FileDBManager.getInstance().delFileDataByFileId(fileId);
            });
        }else {
            FileDBManager.getInstance().delFileDataByFileId(fileId);
        }
    }

    public static void delFileDatas(List<FileData> fileDataList, boolean isThread) {
        if(isThread){
            mExecutor.execute(() -> {
                FileDBManager.getInstance().deleteFileDatas(fileDataList);
            });
        }else {
            FileDBManager.getInstance().deleteFileDatas(fileDataList);
        }
    }

    public static void updateFileData(FileData data, boolean isThread) {
        if(isThread){
            mExecutor.execute(() -> {
                FileDBManager.getInstance().updateFileData(data);
            });
        }
        else {
            FileDBManager.getInstance().updateFileData(data);
        }
    }
}
