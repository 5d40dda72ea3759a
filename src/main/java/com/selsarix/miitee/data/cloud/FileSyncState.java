/*
 * Source-retained annotation grouping the int syncState values 1 to 4; FileData.STATE_NOT_SYNC
 * aliases UPLOADING.
 */
package com.selsarix.miitee.data.cloud;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface FileSyncState {
    int COMPLETE = 1;
    int UPLOADING = 2;
    int DOWNLOADING = 3;
    int MODIFYFILENAME = 4;

}
