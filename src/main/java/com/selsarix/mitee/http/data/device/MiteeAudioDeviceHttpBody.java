/*
 * Request body describing this handset and the audio devices to look up. The constructor fills
 * host_brand and host_model from MiteeDeviceInfo's static fields, callers set os_info themselves,
 * and addDevice appends names and returns this so calls can be chained.
 */
package com.selsarix.mitee.http.data.device;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class MiteeAudioDeviceHttpBody implements Serializable {

    public static class OsInfo implements Serializable {
        /**
         * type starts at 1 unless a caller changes it; version stays 0 until set.
         */
        public int type = 1;
        public long version;

        @Override
        public String toString() {
            return "OsInfo{" +
                    "type=" + type +
                    ", version=" + version +
                    '}';
        }
    }

    public String host_brand;
    public String host_model;
    public OsInfo os_info;
    public List<String> device_names;

    public MiteeAudioDeviceHttpBody() {
        host_brand = MiteeDeviceInfo.BRAND;
        host_model = MiteeDeviceInfo.MODEL;
    }

    public MiteeAudioDeviceHttpBody addDevice(String deviceName) {
        // The list is created on the first addDevice call, so a body with no devices sends
        // device_names as null rather than as an empty list.
        if (device_names == null) {
            device_names = new LinkedList<>();
        }
        device_names.add(deviceName);

        return this;
    }

    @Override
    public String toString() {
        return "MiteeAudioDeviceHttpBody{" +
                "host_brand='" + host_brand + '\'' +
                ", host_model='" + host_model + '\'' +
                ", os_info=" + os_info +
                ", device_names=" + device_names +
                '}';
    }
}
