/*
 * Serializable record of a screen device. It holds the screen uid and name, integer online and use
 * status codes, and its miitee id with an expiry.
 */
package com.selsarix.mitee.http.data.device;

import java.io.Serializable;

public class ScreenDeviceHttpData implements Serializable {

    public String screen_uid;
    public String screen_name;
    public int online_status;
    public int use_status;
    public String miitee_id;
    /**
     * The expiry is a String here, while MiteeUserInfoByMiteeId stores miitee_id_expire as a long.
     * toString prints it without quotes.
     */
    public String miitee_id_expire;

    @Override
    public String toString() {
        return "ScreenDeviceHttpData{" +
                "screen_uid='" + screen_uid + '\'' +
                ", screen_name='" + screen_name + '\'' +
                ", online_status=" + online_status +
                ", use_status=" + use_status +
                ", miitee_id='" + miitee_id + '\'' +
                ", miitee_id_expire=" + miitee_id_expire +
                '}';
    }
}
