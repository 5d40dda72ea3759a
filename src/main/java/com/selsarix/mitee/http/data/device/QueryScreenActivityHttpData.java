/*
 * Serializable record of an activity on a screen. It extends MiteeRoom.RecentActivity and adds the
 * room id, an activity type, creator uid and name, and a creation time string. It also has an
 * extra object holding the duration and the creator's device, plus an array of current users, each
 * with uid, device id and platform. toString prints the array through Arrays.toString, which calls
 * each user's toString and gives "null" when the array is unset.
 */
package com.selsarix.mitee.http.data.device;

import com.selsarix.mitee.http.data.room.MiteeRoom;

import java.io.Serializable;
import java.util.Arrays;

public class QueryScreenActivityHttpData extends MiteeRoom.RecentActivity implements Serializable {

    /**
     * A fixed serialVersionUID of 42 keeps streams written by one build readable by another, as
     * long as the value and the class fields stay compatible.
     */
    public static final long serialVersionUID = 42;

    public String room_id;
    public int activity_type;
    public String creator_uid;
    public String create_time;
    public String creator_name;
    public QueryScreenActivityExtra extra;
    public QueryScreenActivityCurrentUser[] current_users;


    @Override
    public String toString() {
        return "QueryScreenActivityHttpData{" +
                "room_id='" + room_id + '\'' +
                ", activity_type=" + activity_type +
                ", creator_uid='" + creator_uid + '\'' +
                ", create_time='" + create_time + '\'' +
                ", creator_name='" + creator_name + '\'' +
                ", extra=" + extra +
                ", current_users=" + Arrays.toString(current_users) +
                '}';
    }

    /**
     * Non-static inner class, so each serialized user also carries a reference to its enclosing
     * QueryScreenActivityHttpData.
     */
    public class QueryScreenActivityCurrentUser implements Serializable {

        public String uid;
        public String did;
        public int platform;

        @Override
        public String toString() {
            return "QueryScreenActivityCurrentUser{" +
                    "uid='" + uid + '\'' +
                    ", did='" + did + '\'' +
                    ", platform=" + platform +
                    '}';
        }
    }

    /**
     * Also non-static, so it is serialized together with its enclosing instance.
     */
    public class QueryScreenActivityExtra implements Serializable {

        public long duration;
        public String creator_did;

        @Override
        public String toString() {
            return "QueryScreenActivityExtra{" +
                    "duration=" + duration +
                    ", creator_did='" + creator_did + '\'' +
                    '}';
        }
    }

}
