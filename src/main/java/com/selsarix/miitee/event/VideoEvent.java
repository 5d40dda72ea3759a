package com.selsarix.miitee.event;

import java.io.Serializable;

/**
 * A video message for the preview: key is "change_state", "seek" or "report"; position in seconds,
 * playState 1 playing and 0 paused.
 */
public class VideoEvent implements Serializable {
    public String key;
    public int position;
    public int playState;
}
