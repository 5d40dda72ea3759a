/*
 * Immutable holder for one delta's key-value map. The constructor keeps the caller's map without
 * copying it, and toString prints it for logs.
 */
package com.selsarix.miitee.tv;

import java.util.Map;

/**
 * Shadow properties the server wants changed (a delta on the shadow topic), as MqttCore read them.
 */
public class MqttStateChangeEvent {
    public final Map<String, String> map;

    public MqttStateChangeEvent(Map<String, String> map) {
        this.map = map;
    }

    @Override
    public String toString() {
        return "MqttStateChangeEvent{" + map + '}';
    }
}
