/*
 * Serializable event wrapping one ScreenShadowData snapshot, set either by constructor or directly
 * through the public field.
 */
package com.selsarix.miitee.event;

import com.selsarix.mitee.http.data.device.ScreenShadowData;

import java.io.Serializable;

public class ScreenShadowUpdateEvent implements Serializable {
    public ScreenShadowData data;

    @Override
    public String toString() {
        // Relies on ScreenShadowData's own toString and prints "null" when no data was given.
        return "ScreenShadowUpdateEvent{" +
                "data=" + data +
                '}';
    }

    public ScreenShadowUpdateEvent() {
    }

    public ScreenShadowUpdateEvent(ScreenShadowData data) {
        this.data = data;
    }
}
