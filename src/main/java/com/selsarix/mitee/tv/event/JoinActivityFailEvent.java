/*
 * Serializable event carrying one room_id string. The no-argument constructor leaves it null, and
 * toString prints it quoted.
 */
package com.selsarix.mitee.tv.event;

import java.io.Serializable;

public class JoinActivityFailEvent implements Serializable {
    public String room_id;

    public JoinActivityFailEvent() {
    }

    public JoinActivityFailEvent(String room_id) {
        this.room_id = room_id;
    }

    @Override
    public String toString() {
        return "JoinActivityFailEvent{" +
                "room_id='" + room_id + '\'' +
                '}';
    }
}
