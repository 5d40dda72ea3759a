/*
 * Serializable request body that sends a token, a captcha and a boolean is_direct flag. toString
 * prints all three.
 */
package com.selsarix.mitee.http.data.account.unregister;

import java.io.Serializable;

public class UnregisterAccountDoRequestBody implements Serializable {

    public String token;
    public String captcha;
    public boolean is_direct;

    @Override
    public String toString() {
        return "UnregisterAccountDoRequestBody{" +
                "token='" + token + '\'' +
                "captcha='" + captcha + '\'' +
                "is_direct='" + is_direct + '\'' +
                '}';
    }
}
