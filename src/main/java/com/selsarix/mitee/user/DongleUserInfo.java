/*
 * A Serializable holder for a token pair, persisted as JSON by UserInfoHelper under its dongle
 * key.
 */
package com.selsarix.mitee.user;

import java.io.Serializable;

public class DongleUserInfo implements Serializable {

    public String refresh_token;
    public String token;
}
