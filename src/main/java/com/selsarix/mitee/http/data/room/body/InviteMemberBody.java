/*
 * Serializable request body that invites someone into a room, either by mobile number or by miitee
 * id.
 */
package com.selsarix.mitee.http.data.room.body;

import java.io.Serializable;

public class InviteMemberBody implements Serializable {

    public static final int INVITE_TYPE_MOBILE = 1;
    public static final int INVITE_TYPE_MIITEE_ID = 2;

    /**
     * Two named values are defined above: INVITE_TYPE_MOBILE is 1 and INVITE_TYPE_MIITEE_ID is 2.
     */
    public int invite_type;
    public String miitee_id;
    public String mobile;
    public String room_id;

    @Override
    public String toString() {
        return "InviteMemberBody{" +
                "invite_type=" + invite_type +
                ", miitee_id='" + miitee_id + '\'' +
                ", mobile='" + mobile + '\'' +
                ", room_id='" + room_id + '\'' +
                '}';
    }
}
