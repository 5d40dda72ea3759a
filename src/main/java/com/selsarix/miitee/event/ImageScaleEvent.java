package com.selsarix.miitee.event;

import java.io.Serializable;

/**
 * A page's zoom and pan shared in the meeting: offsets are ratios of the pannable room, the page
 * counts from 1. Also what the meeting sends to other members as the "change_page" message.
 */
public class ImageScaleEvent implements Serializable {
    public String groupID;
    public int page;
    public float scale;
    public float offset_x;
    public float offset_y;
    public int rotate;
}
