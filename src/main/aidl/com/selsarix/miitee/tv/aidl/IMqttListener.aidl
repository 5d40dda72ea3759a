package com.selsarix.miitee.tv.aidl;

import com.selsarix.miitee.mqtt.data.MqttMiteeCommonMsg;

interface IMqttListener {
    void onMqttMsgReceived(in MqttMiteeCommonMsg message);
    void onMqttConnectStateChanged(boolean isConnect, boolean isConnecting);
    void onMqttPropertyUpdate(in Map properties);
    void onMqttPropertyReady();
}
