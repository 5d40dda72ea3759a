/*
 * Request body carrying one access token under the JSON key access_token.
 */
package com.selsarix.mitee.http.data.account.body;

import com.google.gson.annotations.SerializedName;

public class LogoutQueryBody {
    @SerializedName("access_token")
    public String accessToken;
}
