// Stand-in for Tencent's IoT Hub device SDK (not served): where a connection sends its log lines
// when its log flag is on.
package com.tencent.iot.hub.device.java.core.log;

public abstract class TXMqttLogCallBack {
    public abstract String setSecretKey();

    public abstract void printDebug(String message);

    public abstract boolean saveLogOffline(String log);

    public abstract String readOfflineLog();

    public abstract boolean delOfflineLog();
}
