/*
 * Serializable event holding one boolean, isConnected. It defaults to false, so a
 * default-constructed instance reports a disconnected state unless the field is assigned
 * afterwards.
 */
package com.selsarix.mitee.tv.event;

import java.io.Serializable;

public class MqttConnectStateChangeEvent implements Serializable {
    public boolean isConnected = false;

    public MqttConnectStateChangeEvent() {
    }

    public MqttConnectStateChangeEvent(boolean isConnected) {
        this.isConnected = isConnected;
    }

    @Override
    public String toString() {
        return "MqttConnectStateChangeEvent{" +
                "isConnected=" + isConnected +
                '}';
    }
}
