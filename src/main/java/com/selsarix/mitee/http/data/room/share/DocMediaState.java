/*
 * Document view state on top of the play flag: a page number starting at 1, rotation, zoom scale
 * and pan offsets, all printed as JSON.
 */
package com.selsarix.mitee.http.data.room.share;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;

public class DocMediaState extends BaseMediaState {

    public static final String schema = "document";

    public int doc_page_num = 1;
    public int rotate;
    public float scale;
    public float offset_x;
    public float offset_y;

    @NonNull
    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
