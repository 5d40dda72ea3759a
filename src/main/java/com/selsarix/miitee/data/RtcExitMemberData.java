/*
 * Serializable record of a member leaving an RTC room, carrying room and activity ids, room counts
 * kept as strings, and the departing member's details.
 */
package com.selsarix.miitee.data;

import java.io.Serializable;

public class RtcExitMemberData implements Serializable {
    public RtcMember member;
    public String rtc_room_id;
    public String screen_count;
    public String user_count;
    public String room_id;
    public String activity_id;

    /**
     * Per-member entry and exit record; role, status, enter_type and exit_reason are plain ints,
     * while the times are strings.
     */
    public static class RtcMember implements Serializable{
        public String activity_id;
        public String room_id;
        public String uid;
        public int role;
        public String enter_time;
        public String exit_time;
        public int status;
        public int enter_type;
        public String rtc_uid;
        public int exit_reason;
        public String create_time;
    }
}
