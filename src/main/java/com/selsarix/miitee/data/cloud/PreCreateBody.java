/*
 * Serializable request body naming file keys, a target directory and their total size, which is
 * boxed and so may be null.
 */
package com.selsarix.miitee.data.cloud;

import java.io.Serializable;
import java.util.List;

public class PreCreateBody implements Serializable {
    public List<String> file_keys;
    public String dir_path;         // 目标目录
    public Long total_file_size;    // 总文件大小
}
