/*
 * Serializable request body carrying a single refresh_token string. toString prints it.
 */
package com.selsarix.mitee.http.data.account.unregister;

import java.io.Serializable;

public class UnregisterAccountRequestBody implements Serializable {

    public String refresh_token;

    @Override
    public String toString() {
        return "UnregisterAccountRequestBody{" +
                "refresh_token='" + refresh_token + '\'' +
                '}';
    }
}
