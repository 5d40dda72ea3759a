/*
 * Keeps the device's MQTT connection in a sticky foreground service, driven both by start intents
 * (connect or publish) and by bound clients through an IMqttService binder. A single MqttCore is
 * created on the first connect and reports back through mqttCallback. Its connect, loss and
 * disconnect events feed changeConnectionStatus, which records STATUS, notifies registered
 * IMqttListeners on connected and disconnected transitions, and schedules timed retries until a
 * first connection succeeds. Incoming payloads are parsed into signaling messages: invites go to
 * the TV service to enter a room, and others are fanned out to listeners, with one message held
 * while the TV service is being bound. A connectivity broadcast also restarts the connection when
 * the network comes back.
 */
package com.selsarix.miitee.mqtt.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsarix.miitee.mqtt.data.MqttInviteMsgContent;
import com.selsarix.miitee.mqtt.data.MqttMiteeCommonMsg;
import com.selsarix.miitee.tv.MqttStateChangeEvent;
import com.selsarix.miitee.tv.TvServiceClient;
import com.selsarix.miitee.tv.aidl.IMqttListener;
import com.selsarix.miitee.tv.aidl.IMqttService;
import com.selsarix.mitee.http.utils.ThreadUtils;
import com.tencent.iot.hub.device.java.core.common.Status;
import com.tencent.iot.hub.device.java.core.log.TXMqttLogCallBack;
import com.tencent.iot.hub.device.java.core.mqtt.TXMqttActionCallBack;

import java.nio.charset.Charset;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MQTTService extends Service {

    /**
     * Client for the TV service. onMessageReceived checks whether it is bound before dispatching,
     * and its bind callback replays tempMessage.
     */
    private TvServiceClient tvBinder;
    /**
     * Single slot for a message that arrived while the TV service was unbound. A later message
     * arriving before the bind completes replaces it, and onBindSuccess clears it after delivery.
     */
    private MqttMiteeCommonMsg tempMessage;

    /**
     * Every status change goes through changeConnectionStatus. connectMqtt starts a connect only
     * from IDLE, ERROR or DISCONNECTED, and the network receiver and connectIfNeeded both skip
     * CONNECTED and CONNECTING.
     */
    private enum STATUS {
        IDLE, CONNECTING, ERROR, CONNECTED, LOST, DISCONNECTING, DISCONNECTED
    }

    private MqttCore mMqttCore = null;
    private STATUS mConnectionStatus = STATUS.IDLE;
    /**
     * Set to OK when a subscription succeeds or by subscribeControlTopic during connect, and back
     * to ERROR on connection loss or disconnect.
     */
    private Status mMqttStatus = Status.ERROR;

    /**
     * Remote listeners registered through the binder. The constructor makes this a copy-on-write
     * set, so loops over it work on a snapshot and are not disturbed by listeners being added or
     * removed at the same time.
     */
    private Set<IMqttListener> listenerSet;
    @Override
    public IBinder onBind(Intent intent) {
        // Every bind returns the same stub, so all clients share this service's connection state
        // and listener set.
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created here, before any connect command can run, because onMessageReceived and
        // handleInviteMsg use it without a null check.
        tvBinder = new TvServiceClient(this, tvCallback);
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Lets a returning network restart the connection; the receiver is unregistered again in
        // onDestroy.
        registerReceiver(networkReceiver, filter);
        // Needed for onMqttStateChangeEvent to receive events; it is paired with the unregister
        // call in onDestroy.
        EventBus.getDefault().register(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(networkReceiver);
        EventBus.getDefault().unregister(this);
        // Cancels any pending retry so retryRunnable does not run after the service is gone.
        ThreadUtils.removeCallbacks(retryRunnable);
        if (mMqttCore != null) {
            // Only disconnects if a connect command has created the core.
            mMqttCore.disConnect(null);
        }
        tvBinder.unbindTvService();
    }

    /**
     * Runs on the main thread and forwards the event's property map to every listener. A remote
     * listener that throws is logged and skipped, so the remaining listeners still receive the
     * map.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMqttStateChangeEvent(MqttStateChangeEvent event) {
        Log.d("", "onMqttStateChangeEvent : " + event);
        for (IMqttListener listener : listenerSet) {
            try {
                Log.d("", "call back mqtt property update true to : " + listener);
                listener.onMqttPropertyUpdate(event.map);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After the system restarts a sticky service the intent can be null; in that case neither
        // the foreground promotion nor any command runs.
        if (intent != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                String channelId = "40";
                String channelName = "App Service";
                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setSound(null, null);
                notificationManager.createNotificationChannel(notificationChannel);
                Notification notification = new Notification.Builder(this, channelId).build();
                // Promotes the service to foreground with notification id 2 on channel 40.
                // Creating the channel again on later commands does not add a second channel.
                startForeground(2, notification);
            }


            // Command 1 connects using the productId and deviceName extras, and command 2
            // publishes the topic and message extras. A missing extra gives -1, which, like any
            // other value, does nothing.
            int cmd = intent.getIntExtra("cmd", -1);
            switch (cmd) {
                case 1:
                    connectMqtt(intent.getStringExtra("productId"), intent.getStringExtra("deviceName"), intent.getStringExtra(""));
                    break;

                case 2:
                    String topic = intent.getStringExtra("topic");
                    String message = intent.getStringExtra("message");
                    // A publish that arrives before any connect command is dropped, because the
                    // core does not exist yet.
                    if (mMqttCore != null) {
                        mMqttCore.publish(topic, message);
                    }
                    break;
            }
        }
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service if it is killed.
        return Service.START_STICKY;
    }

    /**
     * An invite is either key inviteMeeting, or key MeetingScreen with subKey EnterRoom. Such
     * messages skip the listeners and go to handleInviteMsg; null is never an invite.
     */
    private boolean isInviteMessage(MqttMiteeCommonMsg message) {
        if (message == null) {
            return false;
        }
        if ("inviteMeeting".equals(message.key) || ("MeetingScreen".equals(message.key) && "EnterRoom".equals(message.subKey))) {
            return true;
        }
        return false;
    }

    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("", "onReceive intent.action" + intent.getAction());
            if (intent.getAction() != null && intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

                if (info != null) {
                    if (info.isAvailable()) {
                        if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
                            Log.d("", "net status in connected");
                            // Reconnects only when neither connected nor connecting, and only if a
                            // core already exists. Any pending retry is cancelled first, so the
                            // timer and this broadcast do not both start a connect.
                            if (mConnectionStatus != STATUS.CONNECTED && mConnectionStatus != STATUS.CONNECTING) {
                                Log.d("", "startMQTT now in Broadcast mMQTTCore:" + mMqttCore);
                                if (mMqttCore != null) {
                                    ThreadUtils.removeCallbacks(retryRunnable);
                                    changeConnectionStatus(STATUS.CONNECTING);
                                    mMqttCore.connect();
                                }
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * onSubscribeCompleted calls this for every successful subscription. A single connect that
     * makes several subscriptions can therefore report readiness to listeners several times.
     */
    private MqttCore.ShadowCallback shadowCallback = new MqttCore.ShadowCallback() {
        @Override
        public void onSubscribeShadowTopicSuccess() {
            Log.d("", "onSubscribeShadowTopicSuccess");
            mMqttStatus = Status.OK;
            for (IMqttListener listener : listenerSet) {
                try {
                    Log.d("", "call back mqtt property ready to : " + listener);
                    listener.onMqttPropertyReady();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

        }
    };
    /**
     * After a bind that onMessageReceived requested, the buffered message is sent through the same
     * invite-or-listener routing, and the slot is then cleared. A null buffered message is
     * skipped.
     */
    private TvServiceClient.Callback tvCallback = new TvServiceClient.Callback() {
        @Override
        public void onBindSuccess() {
            Log.d("", "onBindSuccess, tempMessage=" + tempMessage);
            if (tempMessage != null) {
                if (isInviteMessage(tempMessage)) {
                    handleInviteMsg(tempMessage);
                } else {
                    for (IMqttListener listener : listenerSet) {
                        try {
                            Log.d("", "call back onMqttMsgReceived to : " + listener);
                            listener.onMqttMsgReceived(tempMessage);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
                tempMessage = null;
            }
        }

        @Override
        public void onUnbindTvService() {
            Log.d("", "onUnbindTvService");
        }
    };

    /**
     * Set by the first CONNECTED and never cleared, so the service's own retry timer runs only
     * until a first connection succeeds.
     */
    private boolean hasConnectSuccess = false;
    /**
     * The connection state last reported to listeners. Callbacks fire only on a change between
     * connected and not connected, not on every status change.
     */
    private boolean isLastConnected = false;
    /**
     * Counts failed attempts while no connection has ever succeeded, and drives the growing delay
     * in changeConnectionStatus. It is reset when a connection is lost.
     */
    private long retryCount = 0;
    private long retryDelay = 15 * 1000;

    /**
     * Upper bound in milliseconds for the delay between the service's own connect retries.
     */
    private long maxRetryDelay = 60 * 1000;
    /**
     * Posted by changeConnectionStatus. When it runs, it starts another connect unless a
     * connection came up in the meantime.
     */
    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d("", ">>>>>>>>> retry connect mqtt run. mConnectionStatus=" + mConnectionStatus + " [CONNECTED=" + STATUS.CONNECTED + "]");
            if (mConnectionStatus != STATUS.CONNECTED){
                changeConnectionStatus(STATUS.CONNECTING);
                mMqttCore.connect();
            }
        }
    };

    /**
     * The single place that writes the status. It is synchronized so that the status, the two
     * flags and the retry schedule change together for concurrent callers.
     */
    private synchronized void changeConnectionStatus(STATUS newConnectionStatus) {
        Log.d("", String.format("changeConnectionStatus from %s to %s", mConnectionStatus.name(), newConnectionStatus.name()));
        Log.d("", "isLastConnected=" + isLastConnected + " listenerSet size:" + listenerSet.size());
        mConnectionStatus = newConnectionStatus;
        if (newConnectionStatus == STATUS.CONNECTED) {
            hasConnectSuccess = true;
            ThreadUtils.removeCallbacks(retryRunnable);
            // Listeners hear true only on the change from not connected to connected; a second
            // CONNECTED in a row sends nothing.
            if (!isLastConnected) {
                isLastConnected = true;
                for (IMqttListener listener : listenerSet) {
                    try {
                        Log.d("", "call back mqtt connect state true to : " + listener);
                        listener.onMqttConnectStateChanged(true,false);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // Leaving a connected state resets the backoff and tells listeners false. The second
            // flag is true when the new status is itself a reconnect attempt (CONNECTING).
            if (isLastConnected) {
                retryDelay =  10 * 1000;
                retryCount = 0;
                isLastConnected = false;
                for (IMqttListener listener : listenerSet) {
                    try {
                        Log.d("", "call back mqtt connect state false to : " + listener);
                        listener.onMqttConnectStateChanged(false,newConnectionStatus == STATUS.CONNECTING);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }

            // 从未连接成功过时，使用自己的延时重连，延时逐次增加 10 秒，最长 60 秒
            if (!hasConnectSuccess) {
                Log.d("", "cause not hasConnectSuccess, use our retry connect mqtt.");
                retryDelay = 10 * 1000;
                retryCount++;
                // Example: retryCount 1 gives a 10 s delay, 3 gives 30 s, 6 gives 60 s, and 7
                // computes 70 s, which the cap below reduces to 60 s.
                retryDelay = Math.max(retryDelay * retryCount, 10 * 1000);

                if (retryDelay > maxRetryDelay) {
                    retryDelay = maxRetryDelay;
                }
                Log.d("", "retryCount=" + retryCount + ", delay=" + retryDelay);
                // Removing first keeps at most one retry pending, so repeated errors reschedule
                // the retry instead of stacking several.
                ThreadUtils.removeCallbacks(retryRunnable);
                ThreadUtils.postDelayed(retryDelay, retryRunnable);
            }
        }
    }

    private synchronized STATUS getConnectionStatus() {
        return mConnectionStatus;
    }

    private TXMqttActionCallBack mqttCallback = new TXMqttActionCallBack() {

        @Override
        public void onConnectCompleted(Status status, boolean waitReconnect,
                                       Object arg2, String msg, Throwable cause) {

            String productID = mMqttCore.getProductId();
            String deviceName = mMqttCore.getDeviceName();

            if (cause != null) {
                cause.printStackTrace();
                mMqttCore.log(1, "CC", "onConnectCompleted cause = %s",cause.getMessage());
            }
            Log.d("", String.format("onConnectCompleted ," +
                            "status = %s ," +
                            "reconnect = %s ," +
                            "userContext = %s ," +
                            "msg = %s ," +
                            "cause = %s", status.name(),
                    waitReconnect, arg2, msg, cause != null ? cause.toString() : null));

            if (status == Status.OK) {

                // Reports and subscriptions are made only when this completion answers a
                // CONNECTING attempt. A completion in any other state just marks the service
                // connected.
                switch (getConnectionStatus()) {
                    case CONNECTING:

                        mMqttCore.reportDeviceInfo();
                        mMqttCore.subscribeShadowTopic();

                        mMqttCore.subscribeTopic(productID + "/" + deviceName + "/data");        // 订阅 data Topic
                        mMqttCore.subscribeTopic(productID + "/" + deviceName + "/control");     // 订阅 control Topic
                        mMqttCore.subscribeTopic(productID + "/" + deviceName + "/event");       // 订阅 事件 Topic


                        // The MQTT single-level wildcard matches every topic one level under
                        // productId/deviceName, including the three subscribed above.
                        String topic =productID + "/" + deviceName + "/+";
                        Log.d("", topic + ", subscribe status=" + mMqttCore.subscribeTopic(topic));

                        mMqttStatus = mMqttCore.subscribeControlTopic(productID + "" + deviceName);
                        mMqttCore.notifyOtaState();

                        mMqttCore.log(Log.DEBUG, "CC", "onConnectCompleted device BRAND = %s", android.os.Build.BOARD);

                        try {
                            // The app version comes from the package manager. If the lookup fails,
                            // the version report is skipped and the connect still completes.
                            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                            mMqttCore.reportAppVersion(pInfo.versionName);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }

                        break;
                    default:
                        break;
                }

                // Runs after the subscriptions, so listeners are told the connection is up only
                // once those requests have been issued.
                changeConnectionStatus(STATUS.CONNECTED);
                mMqttCore.reportOnline();
            } else {
                // Any non-OK result becomes ERROR, which schedules a timed retry as long as no
                // connection has ever succeeded.
                changeConnectionStatus(STATUS.ERROR);
            }
        }

        @Override
        public void onConnectionLost(Throwable cause) {
            mMqttStatus = Status.ERROR;
            // LOST tells listeners false if they had last heard true. It schedules a timed retry
            // only if no connection ever succeeded.
            changeConnectionStatus(STATUS.LOST);
            if (cause != null) {
                cause.printStackTrace();
            }
            Log.d("", String.format("onConnectionLost " +
                    "cause = %s", cause != null ? cause.toString() : null));
            mMqttCore.reportOffline();
        }

        @Override
        public void onDisconnectCompleted(Status status, Object arg1, String msg,
                                          Throwable cause) {
            // The status changes even when the disconnect reports a failure; readiness is also
            // marked ERROR.
            changeConnectionStatus(STATUS.DISCONNECTED);
            mMqttStatus = Status.ERROR;
            if (cause != null) {
                cause.printStackTrace();
            }
            Log.d("", String.format("onDisconnectCompleted ," +
                            "status = %s ," +
                            "userContext = %s ," +
                            "msg = %s ," +
                            "cause = %s", status.name(),
                    arg1, msg, cause != null ? cause.toString() : null));
        }

        @Override
        public void onMessageReceived(String topic, MqttMessage message) {
            // The payload bytes are decoded as UTF-8 before they are parsed as JSON.
            String msg = new String(message.getPayload(), Charset.forName("utf-8"));

            Log.d("", String.format("onMessageReceived " +
                            "topic = %s,message.payload = %s,message.qos = %d,message.messageId = %d,",
                    topic, msg, message.getQos(), message.getId()));

            Log.d("", "isBinded=" + tvBinder.isBound());
            // Parsed before the bind check so the result can be buffered. Non-signaling or
            // unparseable payloads give null, which then reaches neither routing path.
            final MqttMiteeCommonMsg mqttMsg = parseSignalingMsg(msg);
            if (tvBinder.isBound()) {
                if (mqttMsg != null) {
                    if (isInviteMessage(mqttMsg)) {
                        handleInviteMsg(mqttMsg);
                    } else {
                        for (IMqttListener listener : listenerSet) {
                            try {
                                Log.d("", "call back onMqttMsgReceived to : " + listener);
                                listener.onMqttMsgReceived(mqttMsg);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } else {
                // While unbound, the parsed message, which may be null, is buffered and a bind is
                // requested. onBindSuccess delivers it once the bind succeeds.
                tempMessage = mqttMsg;
                tvBinder.bindTvService();
            }

            if (topic != null) {
                topic.startsWith("");
            }
        }

        @Override
        public void onPublishCompleted(Status status, IMqttToken arg1,
                                       Object arg2, String msg, Throwable cause) {
            //发布的action和userContext都打印
            if (cause != null) {
                cause.printStackTrace();
            }
            Log.d("", String.format("onPublishCompleted " +
                            "status = %s ," +
                            "token = %s ," +
                            "userContext = %s ," +
                            "msg = %s ," +
                            "cause = %s", status.name(), arg1,
                    arg2, msg, cause != null ? cause.toString() : null));
        }

        @Override
        public void onSubscribeCompleted(Status status, IMqttToken arg1,
                                         Object arg2, String msg, Throwable cause) {
            if (cause != null) {
                cause.printStackTrace();
            }
            Log.d("", String.format("onSubscribeCompleted " +
                            "status = %s ," +
                            "token = %s ," +
                            "userContext = %s ," +
                            "msg = %s ," +
                            "cause = %s",
                    status.name(), arg1, arg2, msg, cause != null ? cause.toString() : null));
            // Every successful subscription counts as the shadow being ready, not only the shadow
            // topic.
            if (status == Status.OK) {
                shadowCallback.onSubscribeShadowTopicSuccess();
            }
        }

        @Override
        public void onUnSubscribeCompleted(Status status, IMqttToken arg1,
                                           Object arg2, String msg, Throwable cause) {
            //取消订阅的action和userContext都打印
            if (cause != null) {
                cause.printStackTrace();
            }
            Log.d("", String.format("onUnSubscribeCompleted " +
                            "status = %s ," +
                            "token = %s ," +
                            "userContext = %s ," +
                            "msg = %s ," +
                            "cause = %s", status.name(), arg1,
                    arg2, msg, cause != null ? cause.toString() : null));
        }
    };

    /**
     * Creates the core on the first call only. Later calls reuse it, so different product, device
     * or secret values are ignored once it exists. LOST, DISCONNECTING, CONNECTING and CONNECTED
     * fall through to default and start nothing.
     */
    private synchronized void connectMqtt(String productId, String deviceName, String secret) {
        if (mMqttCore == null) {
            mMqttCore = new MqttCore(getApplicationContext(), null, productId, deviceName, secret, true, logCallback, mqttCallback);
            mMqttCore.setShadowCallback(shadowCallback);
        }

        switch (mConnectionStatus) {
            case IDLE:
            case ERROR:
            case DISCONNECTED:
                ThreadUtils.removeCallbacks(retryRunnable);
                changeConnectionStatus(STATUS.CONNECTING);
                mMqttCore.connect();
                break;

            default:
                break;
        }
    }

    /**
     * Log hooks passed to the SDK. No offline log storage is kept here: saving and deleting report
     * false, and reading returns null.
     */
    private TXMqttLogCallBack logCallback = new TXMqttLogCallBack() {
        @Override
        public void printDebug(String arg1) {
            Log.d("", String.format("printDebug message = %s", arg1));
        }

        @Override
        public boolean saveLogOffline(String arg1) {
            Log.d("", String.format("saveLogOffline log = %s", arg1));
            return false;
        }

        @Override
        public String readOfflineLog() {
            Log.d("", String.format("readOfflineLog"));
            return null;
        }

        @Override
        public boolean delOfflineLog() {
            Log.d("", String.format("delOfflineLog"));
            return false;
        }

        @Override
        public String setSecretKey() {
            Log.d("", String.format("setSecretKey"));
            return "";
        }
    };

    /**
     * Returns the message only when its type equals SIGNALING. Empty input, JSON that fails to
     * parse, or any other type yields null.
     */
    private MqttMiteeCommonMsg parseSignalingMsg(String json) {
        if (TextUtils.isEmpty(json)) return null;
        try {
            MqttMiteeCommonMsg msgObj = JSON.parseObject(json, MqttMiteeCommonMsg.class);
            if ("SIGNALING".equals(msgObj.type)) {
                return msgObj;
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * Handles two invite formats. inviteMeeting content maps to MqttInviteMsgContent and passes on
     * inviter and traceparent. MeetingScreen/EnterRoom content only supplies room_id, so the other
     * two arguments are empty strings. Empty content, a missing room id or a parse error means no
     * room is entered; errors are only logged.
     */
    private void handleInviteMsg(MqttMiteeCommonMsg mqttMsg) {
        Log.d("", "inviteMeeting : " + mqttMsg);
        try {
            if (!TextUtils.isEmpty(mqttMsg.content)) {

                if ("inviteMeeting".equals(mqttMsg.key)) {
                    MqttInviteMsgContent content = JSON.parseObject(mqttMsg.content, MqttInviteMsgContent.class);
                    if (!TextUtils.isEmpty(content.room_id)) {
                        tvBinder.enterRoom(content.room_id, content.inviter, content.traceparent);
                    }
                } else if ("MeetingScreen".equals(mqttMsg.key) && "EnterRoom".equals(mqttMsg.subKey)) {
                    JSONObject object = JSON.parseObject(mqttMsg.content);
                    String roomId = object.getString("room_id");
                    if (!TextUtils.isEmpty(roomId)) {
                        tvBinder.enterRoom(roomId, "", "");
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The listener set exists before any binder call or callback loops over it.
     */
    public MQTTService() {
        listenerSet = new CopyOnWriteArraySet<IMqttListener>();
    }

    private IMqttService.Stub binder = new IMqttService.Stub() {
        @Override
        public boolean isMqttConnected() throws RemoteException {
            return mConnectionStatus == STATUS.CONNECTED;
        }

        @Override
        public void connectMqtt(String productId, String deviceName, String productSecret, long getMqttPropertyDelay) throws RemoteException {
            Log.d("", "binder call connectMqtt, productId=" + productId + ", deviceName=" + deviceName);

            // connectIfNeeded returns at once when already connected or connecting, and needs a
            // non-empty product id.
            connectIfNeeded(productId, deviceName, productSecret);

        }

        @Override
        public void registerProperty(Map map) throws RemoteException {
            Log.d("", "binder call registerProperty : " + map);
            if (mMqttCore != null) {
                // Ignored if no connect has created the core yet.
                mMqttCore.registerProperty(map, true);
            }
        }

        @Override
        public void addMqttListener(IMqttListener listener) {
            Log.d("", "add bind mqtt listener : " + listener);
            // Null listeners are ignored, and the set keeps a single entry per equal listener.
            if (listener != null) {
                listenerSet.add(listener);
            }
        }

        @Override
        public void removeMqttListener(IMqttListener listener) {
            Log.d("", "remove bind mqtt listener : " + listener);
            if (listener != null) {
                listenerSet.remove(listener);
            }
        }
    };

    private void connectIfNeeded(String productId, String deviceName, String productSecret) {
        Log.d("", "judgeConnectMqtt current connection status  = " + mConnectionStatus + "productId=" + productId + ", deviceName=" + deviceName);
        // Returning here avoids restarting an attempt already in progress or a live connection.
        if (mConnectionStatus == STATUS.CONNECTED || mConnectionStatus == STATUS.CONNECTING) {
            return;
        }

        //mqtt没有连接，或者连接失败，立即重新连接
        if (!TextUtils.isEmpty(productId)) {
            Log.d("", "startMQTT now.");
            connectMqtt(productId, deviceName, productSecret);
        }
    }
}
