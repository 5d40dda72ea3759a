/*
 * Serializable holder for one avatar URL; toString prints it in single quotes, or null.
 */
package com.selsarix.mitee.http.data.account;

import java.io.Serializable;

public class MiteeAccountAvatar implements Serializable {
    public String url;

    @Override
    public String toString() {
        return "MiteeAccountAvatar{" +
                "url='" + url + '\'' +
                '}';
    }
}
