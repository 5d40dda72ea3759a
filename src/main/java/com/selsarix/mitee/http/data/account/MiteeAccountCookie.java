package com.selsarix.mitee.http.data.account;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Token pair from the account service. Gson maps the snake_case JSON keys to these fields. Expiry
 * times arrive as strings and must be parsed before comparing.
 */
public class MiteeAccountCookie implements Serializable {
    /**
     * Format of the expiry dates below.
     */
    public static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    @SerializedName("access_token")
    public String access_token;
    @SerializedName("refresh_token")
    public String refresh_token;
    @SerializedName("at_expire_time")
    public String at_expire_time;
    @SerializedName("rt_expire_time")
    public String rt_expire_time;
    /**
     * Expiry dates worked out on the client from the times above, in sdf's format.
     */
    public String xAtExpireDate;
    public String xRtExpireDate;
    /**
     * Only in a login refused with 480007 (the account is being deleted): what stops the deletion,
     * and when it happens (ms).
     */
    public String recovery_token;
    public long delete_timestamp;

    @Override
    public String toString() {
        return "MiteeAccountCookie{" +
                "accessToken='" + access_token + '\'' +
                ", refreshToken='" + refresh_token + '\'' +
                ", atExpireTime='" + at_expire_time + '\'' +
                ", rtExpireTime='" + rt_expire_time + '\'' +
                '}';
    }
}
