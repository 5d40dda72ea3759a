/*
 * Request body carrying one link code under the JSON key link_code.
 */
package com.selsarix.mitee.http.data.account.body;

import com.google.gson.annotations.SerializedName;

public class AccountRegisterIMQueryBody {
    @SerializedName("link_code")
    public String linkCode;
}
