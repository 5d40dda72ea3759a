/*
 * Serializable event object that carries a single show code string, given through the constructor
 * or set directly.
 */
package com.selsarix.mitee.event;

import java.io.Serializable;

public class ShowCodeChangeEvent implements Serializable {

    public String showCode;

    public ShowCodeChangeEvent() {
    }

    public ShowCodeChangeEvent(String showCode) {
        this.showCode = showCode;
    }

}
