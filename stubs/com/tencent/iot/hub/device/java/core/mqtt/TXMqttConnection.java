// Stand-in for Tencent's IoT Hub device SDK (not served): one device's MQTT connection, handed on
// to the Paho client. A connection made with no serverURI goes to the broker of the system property
// iot.hub.server (default tcp://127.0.0.1:1883), as client productId + deviceName. After a first
// successful connect, Paho reconnects by itself. Each call's outcome goes to the action callback.
package com.tencent.iot.hub.device.java.core.mqtt;

import android.content.Context;

import com.tencent.iot.hub.device.java.core.common.Status;
import com.tencent.iot.hub.device.java.core.log.TXMqttLogCallBack;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class TXMqttConnection implements MqttCallbackExtended {
    protected final Context mContext;
    protected final String mServerURI;
    protected final String mProductId;
    protected final String mDeviceName;
    protected final String mSecretKey;
    protected final TXMqttActionCallBack mActionCallBack;
    private final boolean mqttLogFlag;
    private final TXMqttLogCallBack logCallBack;
    private MqttAsyncClient client;

    public TXMqttConnection(Context context, String serverURI, String productId, String deviceName, String secretKey,
                            boolean mqttLogFlag, TXMqttLogCallBack logCallBack, TXMqttActionCallBack callBack) {
        mContext = context;
        mServerURI = serverURI != null ? serverURI : System.getProperty("iot.hub.server", "tcp://127.0.0.1:1883");
        mProductId = productId;
        mDeviceName = deviceName;
        mSecretKey = secretKey;
        mActionCallBack = callBack;
        this.mqttLogFlag = mqttLogFlag;
        this.logCallBack = logCallBack;
    }

    public String getProductId() {
        return mProductId;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public synchronized Status connect(MqttConnectOptions options, Object userContext) {
        MqttConnectOptions connectOptions = options != null ? options : new MqttConnectOptions();
        connectOptions.setAutomaticReconnect(true);
        try {
            if (client == null) {
                // The client id is productId + deviceName, and mSecretKey never feeds the
                // connection's credentials. The SDK signs a key-authenticated device's login with
                // that secret.
                client = new MqttAsyncClient(mServerURI, mProductId + mDeviceName, new MemoryPersistence());
                client.setCallback(this);
            }
            log("connect " + mServerURI);
            client.connect(connectOptions, userContext, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                    mActionCallBack.onConnectCompleted(Status.OK, false, token.getUserContext(), "connected to " + mServerURI, null);
                }

                @Override
                public void onFailure(IMqttToken token, Throwable cause) {
                    mActionCallBack.onConnectCompleted(Status.ERROR, false, token.getUserContext(), String.valueOf(cause), cause);
                }
            });
            return Status.OK;
        } catch (MqttException e) {
            mActionCallBack.onConnectCompleted(Status.ERROR, false, userContext, String.valueOf(e), e);
            return Status.ERROR;
        }
    }

    public synchronized Status disConnect(Object userContext) {
        if (client == null || !client.isConnected()) {
            return Status.ERROR;
        }
        try {
            client.disconnect(userContext, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                    mActionCallBack.onDisconnectCompleted(Status.OK, token.getUserContext(), "disconnected", null);
                }

                @Override
                public void onFailure(IMqttToken token, Throwable cause) {
                    mActionCallBack.onDisconnectCompleted(Status.ERROR, token.getUserContext(), String.valueOf(cause), cause);
                }
            });
            return Status.OK;
        } catch (MqttException e) {
            return Status.ERROR;
        }
    }

    public synchronized boolean isConnected() {
        return client != null && client.isConnected();
    }

    public synchronized Status publish(String topic, MqttMessage message, Object userContext) {
        if (!isConnected()) {
            return Status.ERROR;
        }
        try {
            log("publish " + topic);
            client.publish(topic, message, userContext, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                    mActionCallBack.onPublishCompleted(Status.OK, token, token.getUserContext(), "published to " + topic, null);
                }

                @Override
                public void onFailure(IMqttToken token, Throwable cause) {
                    mActionCallBack.onPublishCompleted(Status.ERROR, token, token.getUserContext(), String.valueOf(cause), cause);
                }
            });
            return Status.OK;
        } catch (MqttException e) {
            return Status.ERROR;
        }
    }

    public synchronized Status subscribe(String topic, int qos, Object userContext) {
        if (!isConnected()) {
            return Status.ERROR;
        }
        try {
            log("subscribe " + topic);
            client.subscribe(topic, qos, userContext, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                    mActionCallBack.onSubscribeCompleted(Status.OK, token, token.getUserContext(), "subscribed to " + topic, null);
                }

                @Override
                public void onFailure(IMqttToken token, Throwable cause) {
                    mActionCallBack.onSubscribeCompleted(Status.ERROR, token, token.getUserContext(), String.valueOf(cause), cause);
                }
            });
            return Status.OK;
        } catch (MqttException e) {
            return Status.ERROR;
        }
    }

    public synchronized Status unSubscribe(String topic, Object userContext) {
        if (!isConnected()) {
            return Status.ERROR;
        }
        try {
            client.unsubscribe(topic, userContext, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                    mActionCallBack.onUnSubscribeCompleted(Status.OK, token, token.getUserContext(), "unsubscribed from " + topic, null);
                }

                @Override
                public void onFailure(IMqttToken token, Throwable cause) {
                    mActionCallBack.onUnSubscribeCompleted(Status.ERROR, token, token.getUserContext(), String.valueOf(cause), cause);
                }
            });
            return Status.OK;
        } catch (MqttException e) {
            return Status.ERROR;
        }
    }

    @Override
    public void connectComplete(boolean reconnect, String serverURI) {
        // The first connect is told by its own listener above.
        if (reconnect) {
            mActionCallBack.onConnectCompleted(Status.OK, true, null, "reconnected to " + serverURI, null);
        }
    }

    @Override
    public void connectionLost(Throwable cause) {
        mActionCallBack.onConnectionLost(cause);
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        mActionCallBack.onMessageReceived(topic, message);
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }

    private void log(String line) {
        if (mqttLogFlag && logCallBack != null) {
            logCallBack.printDebug(line);
        }
    }
}
