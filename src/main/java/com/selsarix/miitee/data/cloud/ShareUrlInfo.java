/*
 * Serializable share link with its token and an expiration kept as a string.
 */
package com.selsarix.miitee.data.cloud;

import java.io.Serializable;

public class ShareUrlInfo implements Serializable {
    public String token;
    public String url;
    public String expiration;
}
