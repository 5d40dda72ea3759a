/*
 * Whiteboard state that adds only static authority and schema constants to the play flag, so its
 * JSON carries just video_play_state.
 */
package com.selsarix.mitee.http.data.room.share;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;

public class WhiteBoardMediaState extends BaseMediaState {

    public static final String authority = "whiteboard";
    public static final String schema = "whiteboard";

    @NonNull
    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
