/*
 * Serializable event with an integer key; ACService posts key 1.
 */
package com.selsarix.miitee.bleserver.base;

import java.io.Serializable;

public class ACEvent implements Serializable {
    public int key;
}
