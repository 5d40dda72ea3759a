/*
 * A single shared instance whose addFile hands the file straight to FileDBManager's instance; it
 * keeps no state of its own.
 */
package com.selsarix.miitee.cloud;

import com.selsarix.miitee.data.cloud.FileData;

/**
 * The signed-in user's local file table, for files added outside the cloud screen.
 */
public class CloudFileRepository {

    private static final CloudFileRepository INSTANCE = new CloudFileRepository();

    public static CloudFileRepository getInstance() {
        return INSTANCE;
    }

    public void addFile(FileData fileData) {
        FileDBManager.getInstance().addFileData(fileData);
    }
}
