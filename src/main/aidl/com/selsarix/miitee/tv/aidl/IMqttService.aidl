package com.selsarix.miitee.tv.aidl;

import com.selsarix.miitee.tv.aidl.IMqttListener;

interface IMqttService {
    boolean isMqttConnected();
    void connectMqtt(String productId, String deviceName, String productSecret, long getMqttPropertyDelay);
    void registerProperty(in Map map);
    void addMqttListener(IMqttListener listener);
    void removeMqttListener(IMqttListener listener);
}
