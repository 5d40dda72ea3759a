/*
 * Serializable event holding a single integer key.
 */
package com.selsarix.miitee.bleserver.base;

import java.io.Serializable;

public class SpecialEvent implements Serializable {
    public int key;
}
