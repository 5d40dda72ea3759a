/*
 * Login request body whose camelCase fields go out under snake_case keys, while platform and did
 * keep their own names.
 */
package com.selsarix.mitee.http.data.account.body;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class LoginQueryBody{
    @SerializedName("login_type")
    public int loginType;
    @SerializedName("auth_token")
    public String authToken;
    public int platform;
    public String did;
    @SerializedName("meta_info")
    public Map metaInfo;

    @Override
    public String toString() {
        return "LoginQueryBody{" +
                "login_type=" + loginType +
                ", auth_token='" + authToken + '\'' +
                ", platform=" + platform +
                ", did='" + did + '\'' +
                ", meta_info=" + metaInfo +
                '}';
    }
}
