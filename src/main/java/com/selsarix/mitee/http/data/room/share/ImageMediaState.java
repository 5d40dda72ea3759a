/*
 * Image view state on top of the play flag: rotation, scale and x/y offsets, printed as JSON;
 * unset floats stay 0.
 */
package com.selsarix.mitee.http.data.room.share;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;

public class ImageMediaState extends BaseMediaState {

    public static final String schema = "image";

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
