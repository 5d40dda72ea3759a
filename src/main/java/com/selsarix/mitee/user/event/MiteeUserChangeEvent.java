/*
 * Serializable event that pairs a login flag, false by default, with user info.
 */
package com.selsarix.mitee.user.event;

import com.selsarix.mitee.user.MiteeUserInfo;

import java.io.Serializable;

public class MiteeUserChangeEvent implements Serializable {

    public boolean isMiteeLogin = false;
    public MiteeUserInfo info;

}
