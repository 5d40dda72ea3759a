/*
 * Serializable request body with a room type and a miitee id, both printed by toString.
 */
package com.selsarix.mitee.http.data.room.body;

import java.io.Serializable;

public class JoinOrInviteBody implements Serializable {


    /**
     * Defaults to 1, and no constants name its possible values here.
     */
    public int room_type = 1;
    public String miitee_id;

    @Override
    public String toString() {
        return "JoinOrInviteBody{" +
                "room_type=" + room_type +
                ", miitee_id='" + miitee_id + '\'' +
                '}';
    }
}
