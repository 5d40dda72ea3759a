/*
 * Plain serializable record of the phone-login account, with its token, mobile and open_id in
 * public fields. toString prints only mobile and open_id, leaving access_token out of any printed
 * form.
 */
package com.selsarix.miitee.login.account;

import java.io.Serializable;

/**
 * The Selsarix account the user signs in with (phone and captcha); its token logs in to the
 * Miitee backend. Stored as JSON, so its field names are its keys.
 */
public class SelsarixUserInfo implements Serializable {

    public String access_token;
    public String mobile;
    public String open_id;

    @Override
    public String toString() {
        return "SelsarixUserInfo{" +
                "mobile='" + mobile + '\'' +
                ", open_id='" + open_id + '\'' +
                '}';
    }
}
