package com.selsarix.mitee.user;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

public class MiteeUserInfo implements Serializable {

    public String access_token;
    public String at_expire_time;
    public String refresh_token;
    public String rt_expire_time;
    public int loginType;

    @Override
    public String toString() {
        // Produces the fastjson serialisation, so both tokens appear in the output.
        return JSON.toJSONString(this);
    }
}
