/*
 * The item and its nested sharer are both Serializable, so a whole item survives Java
 * serialization.
 */
package com.selsarix.mitee.http.data.room.share;

import java.io.Serializable;

/**
 * One media item shown in a room, with who shared it and when. isShowing is set on the client for
 * the item on top.
 */
public class ShowingMediaData implements Serializable {
    public String id;
    public String media_uri;
    public String media_state;
    public String title;
    public ShowingMediaSharer sharer;
    public String sharer_name;
    /**
     * Boxed, so this is null when the answer has no time; check it before unboxing.
     */
    public Long share_time;
    public boolean isShowing;

    public static class ShowingMediaSharer implements Serializable {
        public String uid;
        public String did;
        public String nickname;
        public String avatar;
    }
}
