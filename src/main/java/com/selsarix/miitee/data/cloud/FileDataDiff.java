/*
 * Plain holder for three FileData lists, named for additions, deletions and updates.
 */
package com.selsarix.miitee.data.cloud;

import java.util.List;

public class FileDataDiff {
    public List<FileData> adds;
    public List<FileData> dels;
    public List<FileData> ups;
}
