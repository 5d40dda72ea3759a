/*
 * Serializable response data returning a captcha and a token. UnregisterAccountDoRequestBody has
 * fields with these same two names.
 */
package com.selsarix.mitee.http.data.account.unregister;

import java.io.Serializable;

public class UnregisterAccountRequestHttpData implements Serializable {

    public String captcha;
    public String token;

    @Override
    public String toString() {
        return "UnregisterAccountRequestHttpData{" +
                "captcha='" + captcha + '\'' +
                ", token='" + token + '\'' +
                '}';
    }
}
