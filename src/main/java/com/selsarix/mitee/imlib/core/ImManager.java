/*
 * Wraps one BaseImManagerImpl, created at class load, and registers a relay on it, through which
 * every incoming message reaches the listeners held here. handOn adapts each SendCallback to the
 * service's IIMActionCallback. getImUserInfo(token) turns the account HTTP answer into an
 * ImUserInfo, stores it and announces the change. isReady is true only when the service reports
 * both init and login.
 */
package com.selsarix.mitee.imlib.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.WorkerThread;

import com.alibaba.fastjson.JSON;
import com.selsarix.mitee.http.HttpApi;
import com.selsarix.mitee.http.HttpModule;
import com.selsarix.mitee.http.data.account.MiteeAccountUserInfo;
import com.selsarix.mitee.http.data.base.MiteeBaseResp;
import com.selsarix.mitee.imlib.IIMService;
import com.selsarix.mitee.imlib.IMiteeMsg;
import com.selsarix.mitee.imlib.impl.BaseImManagerImpl;
import com.selsarix.mitee.imlib.impl.TencentImManagerImpl;
import com.selsarix.mitee.user.ImUserInfo;
import com.selsarix.mitee.user.UserInfoHelper;
import com.selsarix.mitee.user.event.AccountChangeEvent;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMUserInfo;

import org.greenrobot.eventbus.EventBus;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The IM client as the screens and the pad use it: init, the user's IM identity, one-to-one
 * messages and their listeners. The IM work itself is TencentImManagerImpl's. A one-to-one
 * IMiteeMsg with a key is also posted on EventBus, the way the screens receive commands.
 */
public class ImManager {
    private static final String TAG = "MiteeIM";

    /**
     * Created eagerly, so the service and its relay exist as soon as the class loads; getInstance
     * returns this same object.
     */
    public static final ImManager instance = new ImManager();

    /**
     * Logs every message sent and received.
     */
    public static boolean debug = true;

    private final BaseImManagerImpl service = TencentImManagerImpl.newInstance();

    /**
     * CopyOnWriteArraySet lets a listener add or remove listeners while a message is being
     * delivered. Adding the same listener twice keeps one entry.
     */
    private final Set<IIMService.ImMessageListener> listeners = new CopyOnWriteArraySet<>();

    private final IIMService.IIMSimpleMsgListener relay = new IIMService.IIMSimpleMsgListener() {
        @Override
        public void onRecvC2CTextMessage(String msgID, V2TIMUserInfo sender, String text) {
            if (debug) Log.d(TAG, "recv c2c " + msgID + " : " + text);
            IMiteeMsg msg = null;
            try {
                // Every text is tried as an IMiteeMsg; plain text that is not JSON throws, is
                // logged, and reaches listeners unchanged.
                msg = JSON.parseObject(text, IMiteeMsg.class);
            } catch (Exception e) {
                Log.d(TAG, "c2c text is not an IMiteeMsg : " + e);
            }
            // For {"key":"im_txt","content":"hi"}, listeners get "hi" and nothing goes to
            // EventBus. For {"key":"doc_preview",...}, the message is posted and listeners still
            // get the full JSON. JSON with no key goes only to the listeners.
            if (msg != null && IMiteeMsg.IM_TXT.equals(msg.key)) {
                text = msg.content;
            } else if (msg != null && !TextUtils.isEmpty(msg.key)) {
                EventBus.getDefault().post(msg);
            }
            for (IIMService.ImMessageListener listener : listeners) {
                listener.onMessageReceived(msgID, sender, text);
            }
        }

        @Override
        public void onRecvC2CCustomMessage(String msgID, V2TIMUserInfo sender, byte[] customData) {
            // Custom and group messages are forwarded without parsing or EventBus posting.
            for (IIMService.ImMessageListener listener : listeners) {
                listener.onCustomMessageReceived(msgID, sender, customData);
            }
        }

        @Override
        public void onRecvGroupTextMessage(String msgID, String groupID, V2TIMGroupMemberInfo sender, String text) {
            for (IIMService.ImMessageListener listener : listeners) {
                listener.onGroupMessageReceived(msgID, groupID, sender, text);
            }
        }

        @Override
        public void onRecvGroupCustomMessage(String msgID, String groupID, V2TIMGroupMemberInfo sender, byte[] customData) {
            for (IIMService.ImMessageListener listener : listeners) {
                listener.onGroupCustomMessageReceived(msgID, groupID, sender, customData);
            }
        }
    };

    private ImManager() {
        // Registered once, in the constructor, so listeners added later need no call on the
        // service.
        service.addSimpleMsgListener(relay);
    }

    public static ImManager getInstance() {
        return instance;
    }

    /**
     * Initialises the IM SDK. Once it is initialised, a further call reports nothing.
     */
    public void init(Context context, IIMService.SendCallback<String> callback) {
        // Only the application context reaches the SDK, whatever Context the caller passes.
        service.initSDK(context.getApplicationContext(), handOn(callback));
    }

    public boolean hasInit() {
        return service.isInitOk();
    }

    public boolean isLoggedIn() {
        return service.isLogin();
    }

    public boolean isReady() {
        // Both conditions are read live from the service on every call.
        return hasInit() && isLoggedIn();
    }

    public boolean needInit() {
        return !isReady();
    }

    public ImUserInfo getImUserInfo() {
        return service.getLoginUserInfo();
    }

    public ImUserInfo getUserInfo() {
        return getImUserInfo();
    }

    /**
     * Fetches the account behind the token and stores its IM identity, the one UserManager then
     * reads. Null when the server gives no user.
     */
    @WorkerThread
    public ImUserInfo getImUserInfo(String token) {
        // A blocking HTTP call, hence the worker-thread annotation. A null, failed or empty
        // response returns null and leaves the stored info as it was.
        MiteeBaseResp<MiteeAccountUserInfo> resp = HttpApi.getDefault().get(HttpModule.ACCOUNT).getUserInfoSyn(token);
        if (resp == null || !resp.isSuccess() || resp.data == null) {
            Log.d(TAG, "getImUserInfo failed : " + resp);
            return null;
        }
        MiteeAccountUserInfo account = resp.data;
        ImUserInfo userInfo = new ImUserInfo();
        userInfo.uid = account.uid;
        userInfo.nickname = account.nickname;
        // Each nested block may be missing; its fields then stay at ImUserInfo's defaults.
        if (account.imInfo != null) {
            userInfo.imUid = account.imInfo.uid;
            userInfo.imSign = account.imInfo.usig;
        }
        if (account.rtcInfo != null) {
            userInfo.rtcUid = account.rtcInfo.uid;
            userInfo.rtcSign = account.rtcInfo.usig;
        }
        if (account.profile != null) {
            userInfo.avatar = account.profile.avatar;
            userInfo.mobile = account.profile.mobile;
        }
        userInfo.miitee_id = account.miitee_id;
        userInfo.miitee_id_expire = account.miitee_id_expire;
        userInfo.mqttProductId = account.mqttProductId;
        userInfo.mqttDeviceName = account.mqttDeviceName;
        userInfo.mqttPsk = account.mqttPsk;
        // Stamps when this copy was fetched, in milliseconds.
        userInfo.xLastUpdateTimeStamp = System.currentTimeMillis();
        // Saved before the event is posted, so a subscriber that reads the stored info on
        // AccountChangeEvent already finds the new one.
        UserInfoHelper.saveImUserInfo(userInfo);
        EventBus.getDefault().post(new AccountChangeEvent(userInfo));
        return userInfo;
    }

    /**
     * Pushes the user's nickname, avatar and device details to the IM profile.
     */
    public void updateUserInfo(ImUserInfo userInfo, IIMService.SendCallback<String> callback) {
        service.setSelfProfile(userInfo, handOn(callback));
    }

    public void sendMessage(IMiteeMsg msg, String userId, IIMService.SendCallback<String> callback) {
        if (debug) Log.d(TAG, "send c2c to " + userId + " : " + msg);
        // With debug on, the log shows the message's JSON through its toString.
        service.sendC2CTextMessage(msg, userId, handOn(callback));
    }

    public void addListener(IIMService.ImMessageListener listener) {
        listeners.add(listener);
    }

    public void removeListener(IIMService.ImMessageListener listener) {
        listeners.remove(listener);
    }

    /**
     * Returns null for a null callback. Only the two-argument onSuccess and onFailure are
     * forwarded. A three-argument success arrives without its code, enterRoomSuccess arrives as
     * onSuccess with null data, and onProgress is never called.
     */
    private static IIMService.IIMActionCallback<String> handOn(final IIMService.SendCallback<String> callback) {
        if (callback == null) {
            return null;
        }
        return new IIMService.IIMActionCallback<String>() {
            @Override
            public void onSuccess(String msg, String data) {
                callback.onSuccess(msg, data);
            }

            @Override
            public void onFailure(int code, String reason) {
                callback.onFailure(code, reason);
            }
        };
    }
}
