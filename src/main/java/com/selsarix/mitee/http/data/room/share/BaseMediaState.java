/*
 * Base for every shared-media state: holds a play/pause flag that starts as playing, offers a
 * chainable setter and prints itself as JSON.
 */
package com.selsarix.mitee.http.data.room.share;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

public abstract class BaseMediaState implements Serializable {

    public static final String authority = "miitee";

    public static final int STATE_PAUSE = 0;
    public static final int STATE_PLAY = 1;

    public int video_play_state = STATE_PLAY; //0 暂停 1 播放

    /**
     * Returns this for chaining; any int is stored, not only the two constants.
     */
    public BaseMediaState withState(int state) {
        this.video_play_state = state;
        return this;
    }

    @NonNull
    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
