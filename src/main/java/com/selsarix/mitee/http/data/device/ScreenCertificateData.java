/*
 * Serializable data returning a nickname and an update_token string.
 */
package com.selsarix.mitee.http.data.device;

import java.io.Serializable;

public class ScreenCertificateData implements Serializable {

    public String nickname;
    public String update_token;

}
