// Stand-in for Tencent's IoT Hub device SDK (not served): the outcome of each call of a
// TXMqttConnection, and the messages that arrive on its subscribed topics.
package com.tencent.iot.hub.device.java.core.mqtt;

import com.tencent.iot.hub.device.java.core.common.Status;

import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public abstract class TXMqttActionCallBack {
    public abstract void onConnectCompleted(Status status, boolean reconnect, Object userContext, String msg, Throwable cause);

    public abstract void onConnectionLost(Throwable cause);

    public abstract void onDisconnectCompleted(Status status, Object userContext, String msg, Throwable cause);

    public abstract void onPublishCompleted(Status status, IMqttToken token, Object userContext, String msg, Throwable cause);

    public abstract void onSubscribeCompleted(Status status, IMqttToken token, Object userContext, String msg, Throwable cause);

    public abstract void onUnSubscribeCompleted(Status status, IMqttToken token, Object userContext, String msg, Throwable cause);

    public abstract void onMessageReceived(String topic, MqttMessage message);
}
