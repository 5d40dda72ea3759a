/*
 * Reply data of getScreenToken; expires_in is kept as a String.
 */
package com.selsarix.mitee.http.data.screen;

public class TokenData {

    public String access_token;

    public String expires_in;

}
