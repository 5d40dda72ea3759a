package com.selsarix.mitee.http.data.account;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Token pair from the account service. Gson maps the snake_case JSON keys to these fields. Expiry
 * times arrive as strings and must be parsed before comparing.
 */
public class MiteeAccountCookie implements Serializable {
    @SerializedName("access_token")
    public String accessToken;
    @SerializedName("refresh_token")
    public String refreshToken;
    @SerializedName("at_expire_time")
    public String atExpireTime;
    @SerializedName("rt_expire_time")
    public String rtExpireTime;

    @Override
    public String toString() {
        return "MiteeAccountCookie{" +
                "accessToken='" + accessToken + '\'' +
                ", refreshToken='" + refreshToken + '\'' +
                ", atExpireTime='" + atExpireTime + '\'' +
                ", rtExpireTime='" + rtExpireTime + '\'' +
                '}';
    }
}
