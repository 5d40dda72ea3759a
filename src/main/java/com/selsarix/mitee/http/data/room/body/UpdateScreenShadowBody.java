/*
 * Request body pairing a screen uid with a desired-shadow string. Unlike its neighbours, it is not
 * Serializable.
 */
package com.selsarix.mitee.http.data.room.body;

public class UpdateScreenShadowBody {

    public String screen_uid;
    public String shadow_desired;

}
