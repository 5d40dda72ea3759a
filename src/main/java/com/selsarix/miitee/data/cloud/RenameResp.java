/*
 * Serializable pair of old and new file keys returned by a rename, printed as JSON through
 * fastjson.
 */
package com.selsarix.miitee.data.cloud;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

public class RenameResp implements Serializable {
    public String file_key;     // 旧的文件名
    public String new_file_key; // 新的文件名
    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
