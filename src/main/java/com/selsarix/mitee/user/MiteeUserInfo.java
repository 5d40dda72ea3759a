/*
 * A Serializable record of access and refresh tokens with their expiry strings. toString renders
 * it as JSON through fastjson, and UserInfoHelper persists it the same way.
 */
package com.selsarix.mitee.user;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class MiteeUserInfo implements Serializable {

    /**
     * The form of xAtExpireDate and xRtExpireDate.
     */
    public static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    public String access_token;
    public String at_expire_time;
    public String refresh_token;
    public String rt_expire_time;
    public int loginType;
    public String xAtExpireDate;
    public String xRtExpireDate;

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
