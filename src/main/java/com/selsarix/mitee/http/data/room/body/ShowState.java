/*
 * Holds a shown item's document page, video playback fields, offsets, rotation and scale;
 * local_video_position is transient, so serialization leaves it out.
 */
package com.selsarix.mitee.http.data.room.body;

import java.io.Serializable;

public class ShowState implements Serializable {

    public int doc_page_num;

    public int video_position;

    public transient int local_video_position;

    public int video_play_state;

    public int video_play_timestamp;

    public float offset_x;

    public float offset_y;

    public int rotate;

    public float scale;

}
