/*
 * A Serializable pair of a user id and its signature; toString prints both under the label
 * RTRCUserInfo.
 */
package com.selsarix.mitee.user;

import java.io.Serializable;

public class TRTCUserInfo implements Serializable {
    public String uid;
    public String uSign;


    @Override
    public String toString() {
        return "RTRCUserInfo{" +
                "uid='" + uid + '\'' +
                ", uSign='" + uSign + '\'' +
                '}';
    }
}
