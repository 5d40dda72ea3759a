/*
 * Serializable rename request that takes its space_id from the file key's prefix.
 */
package com.selsarix.miitee.data.cloud;

import android.text.TextUtils;

import java.io.Serializable;

public class RenameBody implements Serializable {
    public String space_id;
    public String file_key;
    public String new_name;

    public RenameBody(String file_key, String new_name) {
        this.file_key = file_key;

        // A null or empty file_key skips this block and leaves space_id null, not empty.
        if(!TextUtils.isEmpty(file_key)){
            try {
                // Takes the text before the first slash, e.g. "abc/d.txt" gives "abc"; with no
                // slash indexOf returns -1, substring throws, and space_id becomes "".
                this.space_id = file_key.substring(0, file_key.indexOf("/"));
            }catch (Exception e){
                this.space_id = "";
                e.printStackTrace();
            }
        }

        this.new_name = new_name;
    }
}
