package com.selsarix.miitee.event;

import java.io.Serializable;

/**
 * The user logged in (isLogin true) or out.
 */
public class UserLoginEvent implements Serializable {
    public boolean isLogin;

    public UserLoginEvent(boolean isLogin) {
        this.isLogin = isLogin;
    }
}
