package com.selsarix.miitee.event;

import java.io.Serializable;

/**
 * Posted when this member zooms or pans a page itself, for the meeting to pass on.
 */
public class NotifyImageEvent implements Serializable {
    public int page;
    public float scale;
    public float offset_x;
    public float offset_y;
    public int rotate;
    public com.selsarix.mitee.cos.data.FileCategory fileCategory;
}
