/*
 * Serializable request body carrying one miitee_id string.
 */
package com.selsarix.mitee.http.data.device;

import java.io.Serializable;

public class ScreenCertificateBody implements Serializable {

    public String miitee_id;

}
