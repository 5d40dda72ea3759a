/*
 * Serializable event carrying one did string. The no-argument constructor leaves it null, and
 * toString prints it quoted.
 */
package com.selsarix.mitee.tv.did;

import java.io.Serializable;

public class DidRefreshEvent implements Serializable {
    public String did;

    public DidRefreshEvent() {
    }

    public DidRefreshEvent(String did) {
        this.did = did;
    }

    @Override
    public String toString() {
        return "DidRefreshEvent{" +
                "did='" + did + '\'' +
                '}';
    }
}
