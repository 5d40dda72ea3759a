/*
 * Serializable record of one bound screen. It holds the screen's ids and platform, whether it is
 * the main screen and which one is, bind and create times kept as strings, and a status. A nested
 * extra object adds the miitee id, the nickname and the online state. toString embeds extra
 * through the nested class's own toString.
 */
package com.selsarix.mitee.http.data.device;

import java.io.Serializable;

public class BindScreenHttpData implements Serializable {

    public long id;
    public String screen_uid;
    public String screen_did;
    public int screen_platform;
    public boolean is_main_screen;
    /**
     * Kept as a long here, whereas MeetingScreenInfo stores main_screen_id as a String.
     */
    public long main_screen_id;
    public String bind_time;
    public int status;
    public String create_time;
    public BindScreenExtra extra;

    @Override
    public String toString() {
        return "BindScreenHttpData{" +
                "id=" + id +
                ", screen_uid='" + screen_uid + '\'' +
                ", screen_did='" + screen_did + '\'' +
                ", screen_platform=" + screen_platform +
                ", is_main_screen=" + is_main_screen +
                ", main_screen_id=" + main_screen_id +
                ", bind_time='" + bind_time + '\'' +
                ", status=" + status +
                ", create_time='" + create_time + '\'' +
                ", extra='" + extra + '\'' +
                '}';
    }

    /**
     * Non-static inner class, so serializing an instance also writes its enclosing
     * BindScreenHttpData, which is Serializable too. Its toString prints only nickname and online
     * and leaves out miitee_id.
     */
    public class BindScreenExtra implements Serializable {

        public String miitee_id;
        public String nickname;
        public boolean online;

        @Override
        public String toString() {
            return "BindScreenExtra{" +
                    "nickname='" + nickname + '\'' +
                    ", online=" + online +
                    '}';
        }
    }
}
