/*
 * Serializable welcome data: a nickname, a setting_id and a welcome_pic string. toString prints
 * all three.
 */
package com.selsarix.mitee.http.data.device;

import java.io.Serializable;

public class WelcomeHttpData implements Serializable {

    public String nickname;
    public String setting_id;
    public String welcome_pic;

    @Override
    public String toString() {
        return "WelcomeHttpData{" +
                "nickname='" + nickname + '\'' +
                ", setting_id='" + setting_id + '\'' +
                ", welcome_pic='" + welcome_pic + '\'' +
                '}';
    }
}
