/*
 * Serializable rename request for a cloud file; the constructor takes space_id from the key text
 * before the first slash, so "abc/x.pdf" gives "abc", a key with no slash gives "", and an empty
 * key leaves it null.
 */
package com.selsarix.miitee.data.cloud;

import android.text.TextUtils;

import java.io.Serializable;

public class RenameData implements Serializable {
    public String file_key;//云端文件的标识，包含保存到云端的路径
    public String space_id;
    public String new_name;//重命名成用户指定的名称

    public RenameData(String key, String new_title) {
        this.file_key = key;
        if (!TextUtils.isEmpty(file_key)) {
            try {
                space_id = file_key.substring(0, file_key.indexOf("/"));
            } catch (Exception e) {
                space_id = "";
                e.printStackTrace();
            }
        }
        this.new_name = new_title;
    }
}
