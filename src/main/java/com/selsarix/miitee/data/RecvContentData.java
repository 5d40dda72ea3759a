/*
 * Serializable holder for received content: a media id, the room id and code, and a nested Sharer
 * carrying did and uid.
 */
package com.selsarix.miitee.data;

import java.io.Serializable;

public class RecvContentData implements Serializable {

    public String media_id;
    public Sharer sharer;
    public String room_id;
    public String room_code;

    public static class Sharer implements Serializable {

        public String did;
        public String uid;
    }
}
