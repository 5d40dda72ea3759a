/*
 * Serializable event that carries a volume level together with its kind, either media or voice,
 * named by two string constants.
 */
package com.selsarix.mitee.event;

import java.io.Serializable;

public class VolumeChangeEvent implements Serializable {

    public static final String TYPE_MEDIA = "media_vol";
    public static final String TYPE_VOICE = "voice_vol";

    /**
     * Defaults to TYPE_MEDIA, so the no-argument constructor yields a media-volume event unless
     * type is reassigned.
     */
    public String type = TYPE_MEDIA;
    public int volume;

    public VolumeChangeEvent() {
    }

    public VolumeChangeEvent(String type, int volume) {
        this.type = type;
        this.volume = volume;
    }

}
