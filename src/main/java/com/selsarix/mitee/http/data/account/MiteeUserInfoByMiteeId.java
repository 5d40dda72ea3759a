/*
 * Serializable profile record of one user, looked up by miitee id. It holds the uid, nickname,
 * avatar, a user type, and the id with its expiry; toString lists every field for logging.
 */
package com.selsarix.mitee.http.data.account;

import java.io.Serializable;

public class MiteeUserInfoByMiteeId implements Serializable {

    public static final int USER_TYPE_NORMAL = 1;
    public static final int USER_TYPE_SCREEN = 2;

    public String uid;
    public String nickname;
    public String avatar;
    /**
     * Two named values are defined above: USER_TYPE_NORMAL is 1 and USER_TYPE_SCREEN is 2.
     */
    public int user_type;

    public String miitee_id;
    public long miitee_id_expire;

    @Override
    public String toString() {
        return "MiteeUserInfoByMiteeId{" +
                "uid='" + uid + '\'' +
                ", nickname='" + nickname + '\'' +
                ", avatar='" + avatar + '\'' +
                ", user_type=" + user_type +
                ", miitee_id='" + miitee_id + '\'' +
                ", miitee_id_expire=" + miitee_id_expire +
                '}';
    }
}
