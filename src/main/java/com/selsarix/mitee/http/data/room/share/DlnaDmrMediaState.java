/*
 * Video state tagged with its own authority constant; toString emits only the inherited instance
 * fields as JSON, not the static constants.
 */
package com.selsarix.mitee.http.data.room.share;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;

public class DlnaDmrMediaState extends VideoMediaState {

    public static final String authority = "dlna";
    public static final String schema = "video";

    @NonNull
    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
