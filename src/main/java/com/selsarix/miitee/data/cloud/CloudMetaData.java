/*
 * Serializable request body naming a cloud file by key, its space and a title, with the space id
 * taken from the key.
 */
package com.selsarix.miitee.data.cloud;

import android.text.TextUtils;

import java.io.Serializable;

public class CloudMetaData implements Serializable {
    public String file_key;
    public String space_id;
    public MetaData metadata;

    public CloudMetaData() {
    }

    public CloudMetaData(String key, String title) {
        this.file_key = key;
        if (!TextUtils.isEmpty(file_key)) {
            try {
                // Takes the text before the first slash, so "abc/doc.pdf" gives "abc"; a key with
                // no slash makes indexOf return -1, substring throws, and space_id becomes "". An
                // empty or null key leaves space_id null.
                this.space_id = file_key.substring(0, file_key.indexOf("/"));
            } catch (Exception e) {
                this.space_id = "";
                e.printStackTrace();
            }
        }
        if (metadata == null) {
            metadata = new MetaData();
        }
        metadata.title = title;
    }


    public static class MetaData implements Serializable {
        public String title;
    }
}
