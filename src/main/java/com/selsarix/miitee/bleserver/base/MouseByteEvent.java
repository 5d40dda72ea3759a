/*
 * Serializable holder for a single raw byte array payload.
 */
package com.selsarix.miitee.bleserver.base;

import java.io.Serializable;

public class MouseByteEvent implements Serializable {
    public byte[] value;
}
