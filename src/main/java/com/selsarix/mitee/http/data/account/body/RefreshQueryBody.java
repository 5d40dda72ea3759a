/*
 * Request body carrying one refresh token under the JSON key refresh_token.
 */
package com.selsarix.mitee.http.data.account.body;

import com.google.gson.annotations.SerializedName;

public class RefreshQueryBody {
    @SerializedName("refresh_token")
    public String refreshToken;
}
