/*
 * Serializable event holding one mute flag, which stays true under the no-argument constructor.
 */
package com.selsarix.miitee.event;

import java.io.Serializable;

public class MediaVolumeEvent implements Serializable {


    public boolean isMute = true;

    public MediaVolumeEvent() {
    }

    public MediaVolumeEvent(boolean isMute) {
        this.isMute = isMute;
    }

}
