/*
 * Serializable holder for a single public string code, with no methods.
 */
package com.selsarix.mitee.tv.ble;

import java.io.Serializable;

public class BleCode implements Serializable {
    public String bleCode;
}
