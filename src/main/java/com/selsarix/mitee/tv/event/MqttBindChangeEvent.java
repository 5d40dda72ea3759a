/*
 * Serializable event holding one boolean, isBind. It is false unless set through the one-argument
 * constructor or assigned directly.
 */
package com.selsarix.mitee.tv.event;

import java.io.Serializable;

public class MqttBindChangeEvent implements Serializable {
    public boolean isBind = false;

    public MqttBindChangeEvent() {
    }

    public MqttBindChangeEvent(boolean isBind) {
        this.isBind = isBind;
    }

    @Override
    public String toString() {
        return "MqttBindChangeEvent{" +
                "isBind=" + isBind +
                '}';
    }
}
