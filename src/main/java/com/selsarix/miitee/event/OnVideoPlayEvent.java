package com.selsarix.miitee.event;

import java.io.Serializable;

/**
 * A local action on a shared video: behavior is what the user did ("play", "pause", "SEEK",
 * "fullscreen"), key the report kind; position is in seconds.
 */
public class OnVideoPlayEvent implements Serializable {
    public String behavior;
    public String key;
    public float position;
    public int playState;
    public String fileKey;
    public String groupID;
    public boolean isSelf;
}
