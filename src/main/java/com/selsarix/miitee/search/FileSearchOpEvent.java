/*
 * Event posted on EventBus after files are deleted or renamed from search, carrying the affected
 * files and an op code, DEL or RENAME.
 */
package com.selsarix.miitee.search;

import com.selsarix.miitee.data.cloud.FileData;

import java.io.Serializable;
import java.util.List;

public class FileSearchOpEvent implements Serializable {
    // 删除
    public static final int DEL = 1;
    // 重命名
    public static final int RENAME = 2;

    public List<FileData> dataList;

    public int op;

    public FileSearchOpEvent(List<FileData> data, int op) {
        dataList = data;
        this.op = op;
    }

}
