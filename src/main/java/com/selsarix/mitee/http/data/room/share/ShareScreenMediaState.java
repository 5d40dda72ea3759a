/*
 * Screen-share state with its own authority and schema constants and an extra flag for pausing the
 * RTC source, false by default; printed as JSON.
 */
package com.selsarix.mitee.http.data.room.share;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;

public class ShareScreenMediaState extends BaseMediaState {

    public static final String authority = "trtc";
    public static final String schema = "rtcv";

    public boolean rtc_source_pause = false;

    @NonNull
    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
