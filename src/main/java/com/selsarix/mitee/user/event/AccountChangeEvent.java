/*
 * Serializable event that carries a changed account, holding either a MiteeUserInfo or an
 * ImUserInfo; each constructor fills one field and leaves the other null.
 */
package com.selsarix.mitee.user.event;

import com.selsarix.mitee.user.ImUserInfo;
import com.selsarix.mitee.user.MiteeUserInfo;

import java.io.Serializable;

public class AccountChangeEvent implements Serializable {

    public MiteeUserInfo miteeUserInfo;
    public ImUserInfo imUserInfo;

    public AccountChangeEvent(MiteeUserInfo miteeUserInfo) {
        this.miteeUserInfo = miteeUserInfo;
    }

    public AccountChangeEvent(ImUserInfo imUserInfo) {
        this.imUserInfo = imUserInfo;
    }

}
