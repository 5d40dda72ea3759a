// Stand-in for the Tencent IM SDK (V2TIM), whose native library and cloud can't be had here. One
// V2TIMManager is one SDK instance (one device); getInstance() is the app's. The service itself is
// V2TIMCloud, shared by every instance in this JVM.
package com.tencent.imsdk.v2;

import android.content.Context;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class V2TIMManager {
    public static final int V2TIM_STATUS_LOGINED = 1;
    public static final int V2TIM_STATUS_LOGOUT = 3;

    private static final V2TIMManager sInstance = new V2TIMManager();

    volatile boolean initialized;
    volatile String loginUser;
    final Set<V2TIMSDKListener> sdkListeners = new CopyOnWriteArraySet<>();
    final Set<V2TIMSimpleMsgListener> simpleMsgListeners = new CopyOnWriteArraySet<>();
    final Set<V2TIMGroupListener> groupListeners = new CopyOnWriteArraySet<>();
    final V2TIMMessageManager messageManager = new V2TIMMessageManager();
    final V2TIMGroupManager groupManager = new V2TIMGroupManager(this);
    final V2TIMSignalingManager signalingManager = new V2TIMSignalingManager(this);

    V2TIMManager() {
        V2TIMCloud.clients.add(this);
    }

    public static V2TIMManager getInstance() {
        return sInstance;
    }

    public static V2TIMMessageManager getMessageManager() {
        return sInstance.messageManager;
    }

    public static V2TIMGroupManager getGroupManager() {
        return sInstance.groupManager;
    }

    public static V2TIMSignalingManager getSignalingManager() {
        return sInstance.signalingManager;
    }

    /** Connects at once: onConnecting and onConnectSuccess follow on the main looper. */
    public boolean initSDK(Context context, int sdkAppID, V2TIMSDKConfig config) {
        // Context, sdkAppID and config are ignored, and the call always returns true, while the
        // SDK uses sdkAppID to pick the app and can return false.
        initialized = true;
        V2TIMCloud.post(() -> {
            for (V2TIMSDKListener l : sdkListeners) {
                l.onConnecting();
            }
            for (V2TIMSDKListener l : sdkListeners) {
                l.onConnectSuccess();
            }
        });
        return true;
    }

    public void unInitSDK() {
        initialized = false;
        loginUser = null;
    }

    public void addIMSDKListener(V2TIMSDKListener listener) {
        sdkListeners.add(listener);
    }

    public void addSimpleMsgListener(V2TIMSimpleMsgListener listener) {
        simpleMsgListeners.add(listener);
    }

    public void addGroupListener(V2TIMGroupListener listener) {
        groupListeners.add(listener);
    }

    public void login(String userID, String userSig, V2TIMCallback callback) {
        // userSig is not passed on, so any signature logs in. The SDK has its server check the
        // signature and fails the login on a bad one.
        V2TIMCloud.login(this, userID, callback);
    }

    public void logout(V2TIMCallback callback) {
        V2TIMCloud.logout(this, callback);
    }

    public String getLoginUser() {
        return loginUser;
    }

    public int getLoginStatus() {
        // Only the logged-in or logged-out status comes back. The SDK also reports
        // V2TIM_STATUS_LOGINING while a login is under way, which this stub never does.
        return loginUser != null ? V2TIM_STATUS_LOGINED : V2TIM_STATUS_LOGOUT;
    }

    public String getVersion() {
        return "V2TIMCloud stand-in";
    }

    public void createGroup(String groupType, String groupID, String groupName, V2TIMValueCallback<String> callback) {
        V2TIMCloud.createGroup(this, groupType, groupID, groupName, callback);
    }

    public void joinGroup(String groupID, String message, V2TIMCallback callback) {
        V2TIMCloud.joinGroup(this, groupID, callback);
    }

    public void quitGroup(String groupID, V2TIMCallback callback) {
        V2TIMCloud.quitGroup(this, groupID, callback);
    }

    public void dismissGroup(String groupID, V2TIMCallback callback) {
        V2TIMCloud.dismissGroup(this, groupID, callback);
    }

    public String sendC2CTextMessage(String text, String userID, V2TIMSendCallback<V2TIMMessage> callback) {
        return V2TIMCloud.sendMessage(this, userID, null, text, null, callback);
    }

    public String sendGroupTextMessage(String text, String groupID, int priority, V2TIMSendCallback<V2TIMMessage> callback) {
        return V2TIMCloud.sendMessage(this, null, groupID, text, null, callback);
    }

    public String sendGroupCustomMessage(byte[] customData, String groupID, int priority, V2TIMValueCallback<V2TIMMessage> callback) {
        return V2TIMCloud.sendMessage(this, null, groupID, null, customData, callback);
    }

    public void getUsersInfo(List<String> userIDList, V2TIMValueCallback<List<V2TIMUserFullInfo>> callback) {
        V2TIMCloud.getUsersInfo(this, userIDList, callback);
    }

    public void setSelfInfo(V2TIMUserFullInfo info, V2TIMCallback callback) {
        V2TIMCloud.setSelfInfo(this, info, callback);
    }
}
