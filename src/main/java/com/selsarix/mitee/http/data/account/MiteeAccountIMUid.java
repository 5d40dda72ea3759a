/*
 * Serializable pair of string IDs with no @SerializedName, so the field names are the keys;
 * toString prints both.
 */
package com.selsarix.mitee.http.data.account;

import java.io.Serializable;

public class MiteeAccountIMUid implements Serializable {
    public String im_uid;
    public String uid;

    @Override
    public String toString() {
        return "MiteeAccountIMUid{" +
                "im_uid='" + im_uid + '\'' +
                ", uid='" + uid + '\'' +
                '}';
    }
}
