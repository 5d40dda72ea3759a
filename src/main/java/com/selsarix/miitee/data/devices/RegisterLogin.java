/*
 * Holds the result of a register or login exchange: an access token, a zpLsid value and a redirect
 * URL, with toString printing all three.
 */
package com.selsarix.miitee.data.devices;

import java.io.Serializable;

public class RegisterLogin implements Serializable {
    public String access_token;
    public String zpLsid;
    public String redirect_url;

    @Override
    public String toString() {
        return "RegisterLogin{" +
                "access_token='" + access_token + '\'' +
                ", zpLsid='" + zpLsid + '\'' +
                ", redirect_url='" + redirect_url + '\'' +
                '}';
    }
}
