/*
 * Serializable holder for a single device_id string, which toString prints.
 */
package com.selsarix.mitee.http.data.device;

import java.io.Serializable;

public class RegisterDeviceData implements Serializable {

    public String device_id;

    @Override
    public String toString() {
        return "RegisterDeviceData{" +
                "device_id='" + device_id + '\'' +
                '}';
    }
}
