/*
 * Video playback state: position and timestamp go into the JSON, while local_video_position is
 * transient and so left out of it.
 */
package com.selsarix.mitee.http.data.room.share;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;

public class VideoMediaState extends BaseMediaState{

    public static final String schema = "video";

    public transient int local_video_position;
    public float video_position;
    public int video_play_timestamp;

    @NonNull
    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
