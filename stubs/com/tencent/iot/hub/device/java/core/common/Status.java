// Stand-in for Tencent's IoT Hub device SDK (not served): the outcome of an MQTT call.
package com.tencent.iot.hub.device.java.core.common;

public enum Status {
    OK, ERROR
}
