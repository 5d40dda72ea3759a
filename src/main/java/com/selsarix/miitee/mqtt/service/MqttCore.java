/*
 * Extends the IoT-hub connection with simple connect, publish and subscribe helpers and a shadow
 * layer. Every report goes through registerProperty, which wraps the given key-value pairs in a
 * shadow update and publishes it. Messages on the shadow result topic are caught before the base
 * class sees them, and their deltas become a map posted on EventBus. No delta arrives unless
 * subscribeShadowTopic has succeeded.
 */
package com.selsarix.miitee.mqtt.service;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsarix.miitee.tv.MqttStateChangeEvent;
import com.tencent.iot.hub.device.java.core.common.Status;
import com.tencent.iot.hub.device.java.core.log.TXMqttLogCallBack;
import com.tencent.iot.hub.device.java.core.mqtt.TXMqttActionCallBack;
import com.tencent.iot.hub.device.java.core.mqtt.TXMqttConnection;

import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.greenrobot.eventbus.EventBus;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The large screen's IoT-hub device: its topics, and its shadow, whose reported state carries the
 * screen's properties ($shadow/operation/{product}/{device}) and whose deltas
 * ($shadow/operation/result/{product}/{device}) carry what the server wants changed.
 */
class MqttCore extends TXMqttConnection {

    interface ShadowCallback {
        void onSubscribeShadowTopicSuccess();
    }

    private ShadowCallback shadowCallback;

    MqttCore(Context context, String serverURI, String productId, String deviceName, String secretKey,
             boolean mqttLogFlag, TXMqttLogCallBack logCallBack, TXMqttActionCallBack callBack) {
        super(context, serverURI, productId, deviceName, secretKey, mqttLogFlag, logCallBack, callBack);
    }

    /**
     * Kept for the service, which tells it when a subscription completes.
     */
    void setShadowCallback(ShadowCallback callback) {
        shadowCallback = callback;
    }

    Status connect() {
        MqttConnectOptions options = new MqttConnectOptions();
        // With a clean session the broker keeps no subscriptions across connections, so topics
        // must be subscribed again after each connect.
        options.setCleanSession(true);
        // Paho reads this value in seconds.
        options.setKeepAliveInterval(240);
        return connect(options, null);
    }

    Status publish(String topic, String message) {
        return publish(topic, new MqttMessage(message.getBytes(StandardCharsets.UTF_8)), null);
    }

    Status subscribeTopic(String topic) {
        // QoS 1 means the broker delivers each message at least once, so a handler may see the
        // same message twice.
        return subscribe(topic, 1, null);
    }

    Status subscribeControlTopic(String topic) {
        return subscribeTopic(topic);
    }

    Status subscribeShadowTopic() {
        return subscribeTopic("$shadow/operation/result/" + mProductId + "/" + mDeviceName);
    }

    void log(int level, String tag, String format, Object... args) {
        // Takes printf-style arguments; a format whose placeholders do not match the arguments
        // throws from String.format.
        Log.d(tag, "[" + level + "] " + String.format(format, args));
    }

    void reportDeviceInfo() {
        Map<String, String> info = new HashMap<>();
        info.put("brand", Build.BRAND);
        info.put("model", Build.MODEL);
        info.put("os_version", Build.VERSION.RELEASE);
        registerProperty(info, true);
    }

    void reportAppVersion(String versionName) {
        registerProperty(singleton("app_version", versionName), true);
    }

    void notifyOtaState() {
        registerProperty(singleton("ota_state", "idle"), true);
    }

    void reportOnline() {
        registerProperty(singleton("online", "1"), true);
    }

    void reportOffline() {
        registerProperty(singleton("online", "0"), true);
    }

    /**
     * Reports the properties as the shadow's reported state.
     */
    Status registerProperty(Map<?, ?> properties, boolean report) {
        // With report false, nothing is published and OK is returned, so the properties go
        // nowhere.
        if (!report) {
            return Status.OK;
        }
        JSONObject reported = new JSONObject();
        for (Map.Entry<?, ?> e : properties.entrySet()) {
            // Keys and values are sent as strings, and String.valueOf turns a null value into the
            // text null. Example: online=1 publishes
            // {"type":"update","state":{"reported":{"online":"1"}}} to the shadow operation topic.
            reported.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
        }
        JSONObject state = new JSONObject();
        state.put("reported", reported);
        JSONObject update = new JSONObject();
        update.put("type", "update");
        update.put("state", state);
        return publish("$shadow/operation/" + mProductId + "/" + mDeviceName, update.toJSONString());
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        // Shadow results stop here and never reach super.messageArrived, so the base callback sees
        // only the other topics.
        if (topic.startsWith("$shadow/operation/result/")) {
            onShadowMessage(new String(message.getPayload(), StandardCharsets.UTF_8));
        } else {
            super.messageArrived(topic, message);
        }
    }

    private void onShadowMessage(String text) {
        try {
            JSONObject json = JSON.parseObject(text);
            JSONObject payload = json.getJSONObject("payload");
            JSONObject state = payload == null ? null : payload.getJSONObject("state");
            // Only deltas with a state object go on; replies of other types, or without a payload
            // or state, are dropped.
            if (!"delta".equals(json.getString("type")) || state == null) {
                return;
            }
            Map<String, String> map = new HashMap<>();
            for (String key : state.keySet()) {
                // Each value is read as a string, so a number or a nested object becomes its JSON
                // text: {"type":"delta","payload":{"state":{"a":5}}} gives a="5".
                map.put(key, state.getString(key));
            }
            EventBus.getDefault().post(new MqttStateChangeEvent(map));
        } catch (Exception e) {
            // Any parse failure, such as text that is not JSON, is only logged and posts no event.
            Log.d("MqttCore", "bad shadow message " + text + " : " + e);
        }
    }

    private static Map<String, String> singleton(String key, String value) {
        Map<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }
}
