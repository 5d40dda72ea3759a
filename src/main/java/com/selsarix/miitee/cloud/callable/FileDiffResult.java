/*
 * Pairs the gathered diff entries with the time_to stamp of the sync.
 */
package com.selsarix.miitee.cloud.callable;

import com.selsarix.miitee.data.cloud.FileData;

import java.io.Serializable;
import java.util.List;

public class FileDiffResult implements Serializable {
    public List<FileData> dataList;
    public long time_to;
}
