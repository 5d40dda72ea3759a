/*
 * Adapts the app's IM service interface to the V2TIM SDK as one process-wide instance.
 * Initialisation registers SDK listeners that pass each signalling, message and group event on to
 * the app listener lists this class can reach. Login runs in two stages: an HTTP account lookup by
 * token builds an ImUserInfo, then loginSdk signs in to the SDK with the IM id and signature from
 * it. The flags mIsInitIMSDK, mIsLogin and the login throttle, plus mUserInfo, are shared by all
 * methods; EventBus user-change events and SDK connect-success callbacks can each restart the
 * login path. Group, room and message methods call the SDK or the HTTP room module and report
 * through IIMActionCallback.
 */
package com.selsarix.mitee.imlib.impl;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsarix.mitee.chat.ChatConfig;
import com.selsarix.mitee.http.HttpApi;
import com.selsarix.mitee.http.HttpModule;
import com.selsarix.mitee.http.data.account.MiteeAccountUserInfo;
import com.selsarix.mitee.http.data.base.MiteeBaseResp;
import com.selsarix.mitee.http.data.room.MiteeRoom;
import com.selsarix.mitee.http.okhttp.DeviceType;
import com.selsarix.mitee.http.okhttp.HttpSubscribe;
import com.selsarix.mitee.http.okhttp.HttpThrowable;
import com.selsarix.mitee.http.utils.MiteeIOThread;
import com.selsarix.mitee.imlib.IIMService;
import com.selsarix.mitee.imlib.IMiteeMsg;
import com.selsarix.mitee.imlib.UserKickOffEvent;
import com.selsarix.mitee.user.DongleUserInfo;
import com.selsarix.mitee.user.ImUserInfo;
import com.selsarix.mitee.user.MiteeUserInfo;
import com.selsarix.mitee.user.TRTCUserInfo;
import com.selsarix.mitee.user.UserGlobal;
import com.selsarix.mitee.user.UserInfoHelper;
import com.selsarix.mitee.user.event.AccountChangeEvent;
import com.selsarix.mitee.user.event.MiteeUserChangeEvent;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMGroupChangeInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMGroupListener;
import com.tencent.imsdk.v2.V2TIMGroupMemberChangeInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfoResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMOfflinePushInfo;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.imsdk.v2.V2TIMSDKListener;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.imsdk.v2.V2TIMSignalingListener;
import com.tencent.imsdk.v2.V2TIMSimpleMsgListener;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMUserInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Used as a singleton created through Holder; the constructor subscribes to EventBus, so
 * onLoginEvent starts receiving MiteeUserChangeEvent as soon as newInstance is first called.
 */
public class TencentImManagerImpl extends BaseImManagerImpl {

    /**
     * Set true only after an SDK login succeeds or the SDK already reports the same IM user;
     * cleared by unInitSDK, logout success, clearLoginStatus and onLoginEvent. Most send methods
     * check it through isLogin.
     */
    private boolean mIsLogin;

    /**
     * Saved by initSDK so the connect-success listener can re-run initSDK later without a caller
     * passing a context.
     */
    private Context mContext;
    /**
     * Only Holder calls this. The isRegistered check keeps EventBus from throwing on a second
     * register of the same subscriber.
     */
    private TencentImManagerImpl() {
        Log.d("tag","TencentImManagerImpl 構造");
        if (!EventBus.getDefault().isRegistered(this)) {
            Log.d("tag","注冊 EventBus");

            EventBus.getDefault().register(this);
        }
    }

    /**
     * Gates three behaviours: pushing the profile after login, logging in again from
     * onConnectSuccess when already initialised, and the 10 second duplicate-login throttle in
     * loginSdk, which applies only while this is true.
     */
    public static boolean needSetSelfProfileWhenLogin = true;

    /**
     * Holds the boolean returned by the SDK's initSDK and is reset by unInitSDK; volatile so
     * listener and worker threads see the latest value.
     */
    private volatile boolean mIsInitIMSDK = false;

    /**
     * True only while initIm is inside its own init call, so a nested or concurrent initIm returns
     * early instead of registering listeners and initialising twice.
     */
    private volatile boolean isInitRunning = false;

    /**
     * Each SDK signalling callback is logged and then handed unchanged to every registered
     * IIMSignalingListener, in list order.
     */
    V2TIMSignalingListener mSignalingListener = new V2TIMSignalingListener() {

        @Override
        public void onReceiveNewInvitation(String inviteID, String inviter, String groupID,
            List<String> inviteeList, String data) {
            Log.d(tag, "onReceiveNewInvitation inviter = " + inviter + ",data = " + data);
            for (IIMSignalingListener mIIMSignalingListener : mIIMSignalingListeners) {
                mIIMSignalingListener.onReceiveNewInvitation(inviteID, inviter, groupID, inviteeList, data);
            }
        }

        @Override
        public void onInviteeAccepted(String inviteID, String invitee, String data) {
            Log.d(tag, "onInviteeAccepted invitee = " + invitee + ",data = " + data);
            for (IIMSignalingListener mIIMSignalingListener : mIIMSignalingListeners) {
                mIIMSignalingListener.onInviteeAccepted(inviteID, invitee, data);
            }
        }

        @Override
        public void onInviteeRejected(String inviteID, String invitee, String data) {
            Log.d(tag, "onInviteeRejected invitee = " + invitee + "data = " + data);
            for (IIMSignalingListener mIIMSignalingListener : mIIMSignalingListeners) {
                mIIMSignalingListener.onInviteeRejected(inviteID, invitee, data);
            }
        }

        @Override
        public void onInvitationCancelled(String inviteID, String inviter, String data) {
            Log.d(tag, "onInvitationCancelled inviter = " + inviter + "data = " + data);
            for (IIMSignalingListener mIIMSignalingListener : mIIMSignalingListeners) {
                mIIMSignalingListener.onInvitationCancelled(inviteID, inviter, data);
            }

        }

        @Override
        public void onInvitationTimeout(String inviteID, List<String> inviteeList) {
            Log.d(tag, "onInvitationTimeout");

            for (IIMSignalingListener mIIMSignalingListener : mIIMSignalingListeners) {
                mIIMSignalingListener.onInvitationTimeout(inviteID, inviteeList);
            }
        }
    };

    /**
     * Connection-state callbacks from the SDK; only connect success and kick-off have effects
     * beyond logging.
     */
    V2TIMSDKListener mTIMInitSDKListener = new V2TIMSDKListener() {

        // 正在連接 IMSDK
        @Override
        public void onConnecting() {
            Log.d(tag, "onConnecting");

        }

        // 連接 IMSDK 成功
        @Override
        public void onConnectSuccess() {
            Log.d(tag, "onConnectSuccess : " + mIsInitIMSDK);
            // A connect success while not marked initialised leads to a full teardown and re-init
            // with the saved context, followed by a login with the stored token.
            if (!mIsInitIMSDK) {
                // unInitSDK clears mIsLogin, so the success callback below normally sees mIsLogin
                // false and goes on to call login.
                unInitSDK(mContext, null);
                // 重新初始化
                initSDK(mContext, new IIMActionCallback<String>() {
                    @Override
                    public void onSuccess(String desc, String code) {
                        Log.d(tag,
                            "onConnectSuccess init success mIsLogin = " + mIsLogin);
                        if (mIsLogin == false) {
                            // getLoginToken returns an empty string when no user info is stored,
                            // and internalLogin then returns at once, so no login happens in that
                            // case.
                            String token = getLoginToken();
                            login(token, null);
                        }
                    }

                    @Override
                    public void onFailure(int code, String desc) {
                        Log.d(tag, "onConnectSuccess init fail code = " + code +  " ,msg = " + desc);
                    }
                });
            } else {
                // Already initialised: log in again only when profile sync on login is enabled and
                // no login is marked as done.
                if (needSetSelfProfileWhenLogin && !mIsLogin) {
                    String token = getLoginToken();
                    login(token, null);
                }
            }

        }

        // 連接失敗
        @Override
        public void onConnectFailed(int code, String error) {
            Log.d(tag, "onConnectFailed reason = " + error);
        }

        // 踢下線登入出現在多設備的登入
        @Override
        public void onKickedOffline() {
            Log.d(tag, " onKickedOffline ");

            // Other code learns of the kick-off through this event; mIsLogin is not changed here.
            EventBus.getDefault().post(new UserKickOffEvent());
        }

        // 簽名過期
        @Override
        public void onUserSigExpired() {
            // Only logged; no new signature is fetched and no state changes.
            Log.d(tag, " onUserSigExpired ");

        }

        // 收到自己的信息改變通知
        @Override
        public void onSelfInfoUpdated(V2TIMUserFullInfo info) {
            Log.d(tag, "onSelfInfoUpdated ");

        }
    };

    /**
     * Each received message is forwarded unchanged to every registered IIMSimpleMsgListener.
     */
    V2TIMSimpleMsgListener mSimpleListener = new V2TIMSimpleMsgListener() {

        @Override
        public void onRecvC2CTextMessage(String msgID, V2TIMUserInfo sender, String text) {
            Log.d(tag, "onRecvC2CTextMessage text = " + text
                + " sender = " + sender.getUserID() + " size = "+mSimpleMsgListeners.size());

            for (IIMSimpleMsgListener mIIMSimpleMsgListener : mSimpleMsgListeners) {
                mIIMSimpleMsgListener.onRecvC2CTextMessage(msgID, sender, text);
            }
        }

        @Override
        public void onRecvC2CCustomMessage(String msgID, V2TIMUserInfo sender, byte[] customData) {
            // The payload bytes are turned into a String with the platform default charset only
            // for the log line; listeners get the raw bytes.
            Log.d(tag, "onRecvC2CCustomMessage text = " + new String(customData));
            for (IIMSimpleMsgListener mIIMSimpleMsgListener : mSimpleMsgListeners) {
                mIIMSimpleMsgListener.onRecvC2CCustomMessage(msgID, sender, customData);
            }
        }

        @Override
        public void onRecvGroupTextMessage(String msgID, String groupID, V2TIMGroupMemberInfo sender, String text) {
            Log.d(tag, "onRecvGroupTextMessage text = " + text);

            for (IIMSimpleMsgListener mIIMSimpleMsgListener : mSimpleMsgListeners) {
                mIIMSimpleMsgListener.onRecvGroupTextMessage(msgID, groupID, sender, text);
            }
        }

        @Override
        public void onRecvGroupCustomMessage(String msgID, String groupID, V2TIMGroupMemberInfo sender, byte[] customData) {
            for (IIMSimpleMsgListener mIIMSimpleMsgListener : mSimpleMsgListeners) {
                mIIMSimpleMsgListener.onRecvGroupCustomMessage(msgID, groupID, sender, customData);
            }
        }
    };

    /**
     * Group events go to every registered IIMGroupStateListener; dismissal also triggers a dismiss
     * request of its own.
     */
    V2TIMGroupListener mGroupListener = new V2TIMGroupListener() {

        @Override
        public void onReceiveRESTCustomData(String groupID, byte[] customData) {
            Log.d(tag, "onReceiveRESTCustomData groupID="+groupID+", customData="+customData);
            Log.d(tag, "recv rest msg = " + new String(customData));

            // Lets the SDK listener's own handling run before the app listeners are told.
            super.onReceiveRESTCustomData(groupID, customData);
            for (IIMGroupStateListener mIIMGroupStateListener : mIIMGroupStateListeners) {
                mIIMGroupStateListener.onReceiveRESTCustomData(groupID, customData);
            }
        }

        @Override
        public void onMemberEnter(String groupID, List<V2TIMGroupMemberInfo> memberList) {
            Log.d(tag, "onMemberEnter " + memberList);
            for (IIMGroupStateListener mIIMGroupStateListener : mIIMGroupStateListeners) {
                mIIMGroupStateListener.onMemberEnter(groupID, memberList);
            }
        }

        @Override
        public void onMemberLeave(String groupID, V2TIMGroupMemberInfo member) {
            Log.d(tag, "onMemberLeave " + member);
            for (IIMGroupStateListener mIIMGroupStateListener : mIIMGroupStateListeners) {
                mIIMGroupStateListener.onMemberLeave(groupID, member);
            }
        }

        @Override
        public void onMemberInvited(String groupID, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList) {
            if (memberList != null) {
                for (V2TIMGroupMemberInfo mInfo : memberList) {
                    Log.d(tag, "onMemberLeave mInfo " + mInfo);
                }
            }

            for (IIMGroupStateListener mIIMGroupStateListener : mIIMGroupStateListeners) {
                mIIMGroupStateListener.onMemberInvited(groupID, opUser, memberList);
            }
        }

        @Override
        public void onMemberKicked(String groupID, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList) {
            if (memberList != null) {
                for (V2TIMGroupMemberInfo mInfo : memberList) {
                    Log.d(tag, "onMemberKicked mInfo " + mInfo);
                }
            }

            for (IIMGroupStateListener mIIMGroupStateListener : mIIMGroupStateListeners) {
                mIIMGroupStateListener.onMemberKicked(groupID, opUser, memberList);
            }
        }

        @Override
        public void onMemberInfoChanged(String groupID, List<V2TIMGroupMemberChangeInfo> changeInfos) {
            if (changeInfos != null) {
                for (V2TIMGroupMemberChangeInfo mInfo : changeInfos) {
                    Log.d(tag, "onMemberKicked mInfo " + mInfo);
                }
            }

            for (IIMGroupStateListener mIIMGroupStateListener : mIIMGroupStateListeners) {
                mIIMGroupStateListener.onMemberInfoChanged(groupID, changeInfos);
            }
        }

        @Override
        public void onGroupCreated(String groupID) {
            Log.d(tag, "onGroupCreated groupID = " + groupID);
            for (IIMGroupStateListener mIIMGroupStateListener : mIIMGroupStateListeners) {
                mIIMGroupStateListener.onGroupCreated(groupID);
            }
        }

        @Override
        public void onGroupDismissed(String groupID, V2TIMGroupMemberInfo opUser) {
            Log.d(tag, "onGroupDismissed groupID = " + groupID + " ,opUser = " + opUser);


            // App listeners are told first; only after that is dismissGroup sent.
            for (IIMGroupStateListener mIIMGroupStateListener : mIIMGroupStateListeners) {
                mIIMGroupStateListener.onGroupDismissed(groupID, opUser);
            }

            // The null callback means the outcome of this dismiss request is only logged inside
            // dissmissGroup.
            dissmissGroup(groupID, null);
        }

        @Override
        public void onGroupInfoChanged(String groupID, List<V2TIMGroupChangeInfo> changeInfos) {
            Log.d(tag, "onGroupInfoChanged groupID = " + groupID + " ,changeInfos = " + changeInfos);

            for (IIMGroupStateListener mIIMGroupStateListener : mIIMGroupStateListeners) {
                mIIMGroupStateListener.onGroupInfoChanged(groupID, changeInfos);
            }
        }

    };

    /**
     * synchronized, so two callers cannot store different contexts and run initIm at the same time
     * through this entry point.
     */
    @Override
    public synchronized boolean initSDK(Context context, final IIMActionCallback<String> callback) {
        mContext = context;
        return initIm(callback);
    }

    /**
     * Returns the current init state without calling the callback when init is already done or in
     * progress. Example: a second call after a successful init returns true and the callback is
     * never invoked. Otherwise the callback is invoked synchronously on the calling thread before
     * returning.
     */
    private boolean initIm(final IIMActionCallback<String> callback) {
        Log.d(tag, "init im sdk .");
        if (isInitRunning || mIsInitIMSDK) {
            return mIsInitIMSDK;
        }
        isInitRunning = true;
        V2TIMSDKConfig configs = new V2TIMSDKConfig();
        configs.setLogLevel(3);
        // The listeners are added before the SDK init so no early connection or message callback
        // is missed; after unInitSDK and a new init they are added again.
        V2TIMManager.getInstance().addIMSDKListener(mTIMInitSDKListener);
        V2TIMManager.getInstance().addSimpleMsgListener(mSimpleListener);
        V2TIMManager.getInstance().addGroupListener(mGroupListener);
        V2TIMManager.getSignalingManager().addSignalingListener(mSignalingListener);

        Log.d(tag, "init im mIsInitIMSDK, imAppId="+UserGlobal.getImAppId());
        // The SDK's boolean result becomes the shared init flag and the return value.
        mIsInitIMSDK = V2TIMManager.getInstance().initSDK(mContext, UserGlobal.getImAppId(), configs);
        // Cleared before the callbacks run, so a callback that calls initIm again is not turned
        // away as in progress.
        isInitRunning = false;
        Log.d(tag, "init im mIsInitIMSDK= ." + mIsInitIMSDK);
        if (!mIsInitIMSDK) {
            Log.d(tag, "init im sdk error.");
            if (callback != null) {
                callback.onFailure(-1, "init im sdk error.");
            }

        } else {
            Log.d(tag, "init im sdk succ." + callback);

            if (callback != null ) {
                callback.onSuccess("init im sdk success", null);
            }

        }
        return mIsInitIMSDK;
    }

    @Override
    public IIMService rejectInvite(String inviteID, String invitee, IIMActionCallback callback) {
        // The SDK reject goes out first with the callback wrapped in TIMProxyCallback; the base
        // implementation's return value is then passed back.
        V2TIMManager.getSignalingManager().reject(inviteID, invitee,  new TIMProxyCallback(callback));
        return super.rejectInvite(inviteID, invitee, callback);
    }

    @Override
    public IIMService acceptInvite(String inviteID, String invitee, IIMActionCallback callback) {
        // Same order as rejectInvite: SDK accept first, then the base implementation's result.
        V2TIMManager.getSignalingManager().accept(inviteID, invitee,  new TIMProxyCallback(callback));
        return super.acceptInvite(inviteID, invitee, callback);
    }

    @Override
    public void unInitSDK(Context context, IIMActionCallback callback) {
        Log.d(tag, "unInitSDKim sdk ");
        // The context and callback are ignored and the callback is never called. mIsLogin is
        // cleared locally without an SDK logout callback, and mIsInitIMSDK is reset so the next
        // initIm does a full init again.
        V2TIMManager.getInstance().unInitSDK();
        mIsLogin = false;
        mIsInitIMSDK = false;
    }

    @Override
    public boolean isInitOk() {
        return mIsInitIMSDK;
    }

    @Override
    public void invite(String inviter, String invitee, boolean onlineUserOnly,
        V2TIMOfflinePushInfo offlinePushInfo, int timeout, IIMActionCallback callback) {
        // When not logged in this returns without calling the callback.
        if (!isLogin()) {
            return;
        }
        V2TIMManager.getSignalingManager().invite(inviter, invitee, onlineUserOnly, offlinePushInfo, timeout, new TIMProxyCallback(callback));
    }

    @Override
    public String inviteInGroup(String groupID, List<String> inviteeList, String data, boolean onlineUserOnly,
        int timeout, IIMActionCallback callback) {

        if (!isLogin()) {
            // The empty string is returned when not logged in; otherwise the SDK returns the
            // invite id for the group invitation.
            return "";
        }
        return V2TIMManager.getSignalingManager().inviteInGroup(groupID, inviteeList, data, onlineUserOnly, timeout, new TIMProxyCallback(callback));
    }

    @Override
    public void createGroup(String groupType, String groupID, String groupName, IIMActionCallback callback) {
        if (!isLogin()) {
            return;
        }
        // No callback is made when not logged in. On success the message and group listeners are
        // added again before returning.
        V2TIMManager.getInstance().createGroup(groupType, groupID, groupName, new V2TIMValueCallback<String>() {
            @Override
            public void onSuccess(String groupID) {
                if (callback != null) {
                    callback.onSuccess("create group success : " + groupID, null);
                }
                // Listeners are re-added after creating, joining or entering a group, matching
                // what internalJoinGroup and enterRoom do.
                V2TIMManager.getInstance().addSimpleMsgListener(mSimpleListener);
                V2TIMManager.getInstance().addGroupListener(mGroupListener);
            }

            @Override
            public void onError(int code, String desc) {
                if (callback != null) {
                    callback.onFailure(code, "create group error :" + desc);
                }
            }
        });
    }

    @Override
    public IIMService joinGroup(String groupID, String message, IIMActionCallback callback) {
        // When not logged in, the join is chained after a login with the stored token. If that
        // login fails, the join is not attempted and the failure goes to the callback; if it
        // never reports back, the callback is not called.
        if (!mIsLogin) {
            login(getLoginToken(), new IIMActionCallback() {
                @Override
                public void onSuccess(String desc, Object code) {
                    internalJoinGroup(groupID, message, callback);
                }

                @Override
                public void onFailure(int code, String desc) {
                    if (callback != null) {
                        callback.onFailure(code, desc);
                    }
                }
            });
        } else {
            internalJoinGroup(groupID, message, callback);
        }
        return this;
    }

    /**
     * Picks the token source by platform type: the mobile user's access_token or the dongle user's
     * token. It returns an empty string when that user info is missing or the platform is neither
     * type, and internalLogin treats empty as nothing to do.
     */
    private String getLoginToken() {
        String token = "";
        if (HttpApi.getDefault().getPlatformType() == DeviceType.MOBILE) {
            MiteeUserInfo miteeUserInfo = UserInfoHelper.getMiteeUserInfo();
            if (miteeUserInfo == null) {
                Log.d(tag, "mobile not login ,please login first.");
                return "";
            }
            token = miteeUserInfo.access_token;
        } else if (HttpApi.getDefault().getPlatformType() == DeviceType.DONGLE) {
            DongleUserInfo dongleUserInfo = UserInfoHelper.getDongleUserInfo();
            if (dongleUserInfo == null) {
                Log.d(tag, "dongle not login ,please login first.");
                return "";
            }
            token = dongleUserInfo.token;
        }
        return token;
    }

    private void internalJoinGroup(String groupID, String message, IIMActionCallback callback) {
        // Joins through the SDK without a login check of its own; joinGroup makes sure a login ran
        // first.
        V2TIMManager.getInstance().joinGroup(groupID, message, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                V2TIMManager.getInstance().addSimpleMsgListener(mSimpleListener);
                V2TIMManager.getInstance().addGroupListener(mGroupListener);
                if (callback != null) {
                    callback.onSuccess("joinGroup success", null);
                }
            }

            @Override
            public void onError(int code, String desc) {
                Log.d(tag, "joinGroup error " + desc + ", code=" + code);
                if (callback != null) {
                    callback.onFailure(code, desc);
                }
            }
        });
    }

    @Override
    public void quitGroup(String groupId, IIMActionCallback callback) {
        // Has no login check; the SDK's result is passed straight to the callback.
        V2TIMManager.getInstance().quitGroup(groupId, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                Log.d(tag, "quitGroup id = " + groupId + " success ");
                if (callback != null) {
                    callback.onSuccess("quitGroup success", null);
                }
            }

            @Override
            public void onError(int code, String desc) {
                Log.d(tag, "quitGroup err code = " + code + " ,desc = " + desc);
                if (callback != null) {
                    callback.onFailure(code, desc);
                }
            }
        });
    }


    @Override
    public void getRoomMemberList(String roomId, IIMActionCallback callback) {
        // The SDK result object is passed as the callback data with "ok" as the description,
        // without any conversion.
        V2TIMManager.getGroupManager().getGroupMemberList(roomId,
                0, 0L, new V2TIMValueCallback<V2TIMGroupMemberInfoResult>() {
                    @Override
                    public void onError(int code, String desc) {
                        if (callback != null) {
                            callback.onFailure(code, desc);
                        }
                    }

                    @Override
                    public void onSuccess(V2TIMGroupMemberInfoResult v2TIMGroupMemberInfoResult) {
                        if (callback != null) {
                            callback.onSuccess("ok", v2TIMGroupMemberInfoResult);
                        }
                    }
                });
    }

    @Override
    public void enterRoom(String roomId, IIMActionCallback callback) {
        // Two steps: read the group's info to learn its owner, then join. Success is reported
        // through enterRoomSuccess with owner id and room id, not through onSuccess.
        List<String> groupIDList = new ArrayList<>(Arrays.asList(roomId));
        V2TIMManager.getGroupManager().getGroupsInfo(groupIDList, new V2TIMValueCallback<List<V2TIMGroupInfoResult>>() {
            @Override
            public void onError(int code, String msg) {
                Log.e(tag, "get group info error, enter room fail. code:" + code + " msg:" + msg);
                if (callback != null) {

                    // Any lookup error is reported with code -1; the SDK's own code and message
                    // are kept only in the text.
                    callback
                            .onFailure(-1, "get group info error, enter room fail. code:" + code + " msg:" + msg);
                }
            }

            @Override
            public void onSuccess(List<V2TIMGroupInfoResult> groupResultList) {
                Log.i(tag, "get group info success.");
                // A missing result or a count other than exactly one ends the call with no
                // callback at all.
                if (groupResultList == null || groupResultList.size() != 1) {
                    return;
                }

                V2TIMGroupInfoResult groupInfoResult = groupResultList.get(0);
                if (groupInfoResult == null) {
                    if (callback != null) {
                        // A null single result is reported as failure -1 with an empty message.
                        callback.onFailure(-1, "");
                    }
                    return;
                }
               final String owerUserId = groupInfoResult.getGroupInfo().getOwner();
                V2TIMManager.getInstance().joinGroup(roomId, "", new V2TIMCallback() {
                    @Override
                    public void onError(int code, String msg) {
                        // 10013: 已經是群成員，按成功處理
                        if (code == 10013) {
                            // Running the success path here also re-adds the listeners and hands
                            // the owner from the earlier lookup to enterRoomSuccess.
                            onSuccess();
                        } else {
                            Log.e(tag, "enter room fail, code:" + code + " msg:" + msg);
                            if (callback != null) {
                                callback.onFailure(code, msg);
                            }
                        }
                    }

                    @Override
                    public void onSuccess() {
                        V2TIMManager.getInstance().addSimpleMsgListener(mSimpleListener);
                        V2TIMManager.getInstance().addGroupListener(mGroupListener);
                        Log.i(tag, "enter room success.");
                        if (callback != null) {
                            callback.enterRoomSuccess(owerUserId,roomId);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void dissmissGroup(String roomId, IIMActionCallback callback) {
        // Sends a dismiss for the group and reports only success or the SDK error; no local state
        // is changed.
        V2TIMManager.getInstance().dismissGroup(roomId, new V2TIMCallback() {
            @Override
            public void onError(int code, String msg) {
                Log.e(tag, "destroy room fail, code:" + code + " msg:" + msg);
                if (callback != null) {
                    callback.onFailure(code, msg);
                }
            }

            @Override
            public void onSuccess() {
                Log.d(tag, "destroyRoom remove GroupListener roomId: " + roomId
                        + " mGroupListener: " + mGroupListener.hashCode());
                Log.i(tag, "destroy room success.");
                if (callback != null) {
                    callback.onSuccess("destroy room success.", null);
                }

            }
        });
    }

    @Override
    public void destroyRoom(String roomId, IIMActionCallback callback) {
        List<String> groupIDList = new ArrayList<>(Arrays.asList(roomId));
        // Three chained steps: read group info, write the group info back with an empty
        // introduction, then dismiss. A failure at any step stops the chain.
        V2TIMManager.getGroupManager().getGroupsInfo(groupIDList, new V2TIMValueCallback<List<V2TIMGroupInfoResult>>() {
            @Override
            public void onError(int code, String msg) {
                // A lookup error is only logged and the callback is not invoked.
                Log.e(tag, "room owner get group info fail, code: " + code + " msg:" + msg);
            }

            @Override
            public void onSuccess(List<V2TIMGroupInfoResult> groupResultList) {
                // A missing result or a count other than one also ends the call without a
                // callback.
                if (groupResultList == null || groupResultList.size() != 1) {
                    return;
                }
                V2TIMGroupInfoResult groupInfoResult = groupResultList.get(0);

                // A new info object carries id, name, face URL and type copied from the lookup, so
                // those are sent back as they were while the introduction is set to empty.
                V2TIMGroupInfo groupInfo = new V2TIMGroupInfo();
                groupInfo.setGroupID(groupInfoResult.getGroupInfo().getGroupID());
                groupInfo.setGroupName(groupInfoResult.getGroupInfo().getGroupName());
                groupInfo.setFaceUrl(groupInfoResult.getGroupInfo().getFaceUrl());
                groupInfo.setGroupType(groupInfoResult.getGroupInfo().getGroupType());
                groupInfo.setIntroduction("");

                V2TIMManager.getGroupManager().setGroupInfo(groupInfo, new V2TIMCallback() {
                    @Override
                    public void onError(int code, String msg) {
                        Log.e(tag, "destroyRoom room owner update anchor list into group introduction fail, code: "
                                + code + " msg:" + msg);
                        if (callback != null) {
                            callback.onFailure(code, msg);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        Log.i(tag, "room owner update anchor list into group introduction success");
                        // The dismiss runs only after the introduction update succeeded; if the
                        // update fails the group stays and the update error goes to the callback.
                        V2TIMManager.getInstance().dismissGroup(roomId, new V2TIMCallback() {
                            @Override
                            public void onError(int code, String msg) {
                                Log.e(tag, "destroy room fail, code:" + code + " msg:" + msg);
                                if (callback != null) {
                                    callback.onFailure(code, msg);
                                }
                            }

                            @Override
                            public void onSuccess() {
                                Log.d(tag, "destroyRoom remove GroupListener roomId: " + roomId
                                        + " mGroupListener: " + mGroupListener.hashCode());
                                Log.i(tag, "destroy room success.");
                                if (callback != null) {
                                    callback.onSuccess("destroy room success.", null);
                                }

                            }
                        });
                    }
                });
            }
        });

    }

    // 發送群自定義消息
    @Override
    public void sendGroupCustMessage(IMiteeMsg info, String groupId, final IIMActionCallback callback) {

        // Returns silently when not logged in. The payload is the fastjson form of info turned
        // into bytes with the platform default charset.
        if (!isLogin()) {
            return;
        }

        V2TIMManager.getInstance()
            .sendGroupCustomMessage(JSON.toJSONString(info).getBytes(), groupId,
                3,

                new V2TIMValueCallback<V2TIMMessage>() {
                    @Override
                    public void onError(int code, String desc) {
                        Log.d(tag, "send group message error : " + desc);
                        if (callback != null) {
                            callback.onFailure(code, desc);
                        }
                    }

                    @Override
                    public void onSuccess(V2TIMMessage v2tim) {
                        Log.d(tag, "send group message success.");
                        if (callback != null) {
                            // The success data is the fastjson string of the sent SDK message
                            // object, not the object itself.
                            callback.onSuccess("sendGroupCustMessage success ", JSON.toJSONString(v2tim));
                        }

                    }
                });
    }

    @Override
    public void getUserInfoList(List<String> userIDs, final IIMActionCallback<List<ImUserInfo>> callback) {
        // Converts the SDK's full user infos to ImUserInfo with only imUid, nickname and avatar
        // filled.
        V2TIMManager.getInstance().getUsersInfo(userIDs, new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
            @Override
            public void onError(int code, String desc) {
                Log.e(tag, "get user info list fail, code:" + code);
                if (callback != null) {
                    callback.onFailure(code, desc);
                }
            }

            @Override
            public void onSuccess(List<V2TIMUserFullInfo> infoList) {
                // The try keeps a null infoList from throwing here, so the code reaches the null
                // check below and still reports success with an empty list.
                try {
                    Log.i(tag, "get user info list success, code:" + infoList.size());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                List<ImUserInfo> imUserInfos = new ArrayList<>();
                if (infoList != null && infoList.size() != 0) {
                    // A null entry still adds an empty ImUserInfo, so output positions match input
                    // positions. Example: results [A, null, B] give three entries with the middle
                    // one empty.
                    for (int i = 0; i < infoList.size(); i++) {
                        V2TIMUserFullInfo fullInfo = infoList.get(i);
                        ImUserInfo imUserInfo = new ImUserInfo();
                        if (fullInfo != null) {
                            imUserInfo.imUid = fullInfo.getUserID();
                            imUserInfo.nickname = fullInfo.getNickName();
                            imUserInfo.avatar = fullInfo.getFaceUrl();
                        }
                        imUserInfos.add(imUserInfo);
                    }
                }

                if (callback != null) {
                    callback.onSuccess("getUserInfoList success", imUserInfos);
                }
            }
        });
    }

    /**
     * Runs on an EventBus background thread. Null info means signed out: log out and clear state
     * with no new login. Otherwise the IM session is reset and internalLogin starts with the new
     * access token.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onLoginEvent(MiteeUserChangeEvent event) {
        Log.d(tag, "recv event, has info = " + (event != null && event.info != null));

        if (event == null) {
            return;
        }
        if (event.info == null) {
            logout(null);
            // State is cleared at once instead of waiting for logout's async success, which only
            // happens when a login was active.
            mIsLogin = false;
            mUserInfo = null;
            return;
        }
        if (event.isMiteeLogin == false) {
            // logout returns before its SDK call finishes, so internalLogin below starts without
            // waiting for the logout result.
            logout(null);
        } else {
            // Here only local state is reset; no SDK logout is sent, and loginSdk later decides by
            // the SDK's current login user.
            mIsLogin = false;
            mUserInfo = null;
        }
        internalLogin(event.info.access_token, null);
    }

    private void internalLogin(final String token, final IIMActionCallback callback) {
        // An empty or null token ends the call without invoking the callback.
        if (TextUtils.isEmpty(token)) {
            Log.d(tag, "internalLogin token is null ");
            return;
        }

        // Account details, including the IM and RTC credentials, come from the account HTTP module
        // keyed by the token.
        HttpApi.getDefault().get(HttpModule.ACCOUNT).getUserInfo(token, new HttpSubscribe<MiteeBaseResp<MiteeAccountUserInfo>>() {
            @Override
            public void onSuccess(MiteeBaseResp<MiteeAccountUserInfo> accountUserInfoResp) {

                Log.d(tag, "accountUserInfoResp received, has data = " + (accountUserInfoResp.data != null));

                // No data means no login attempt and no callback.
                if (accountUserInfoResp.data == null) {
                    return;
                }

                ImUserInfo userInfo = new ImUserInfo();
                userInfo.uid = accountUserInfoResp.data.uid;
                // Missing nested objects throw inside this try, and the fields set before the
                // throw are kept. Example: a null profile leaves avatar and mobile unset and skips
                // the TRTC info and saveImUserInfo, while the IM and mqtt fields are already
                // filled.
                try {
                    userInfo.nickname = accountUserInfoResp.data.nickname;
                    ChatConfig.Companion.setUserName(userInfo.nickname);
                    userInfo.imUid = accountUserInfoResp.data.imInfo.uid;
                    userInfo.imSign = accountUserInfoResp.data.imInfo.usig;

                    userInfo.rtcUid = accountUserInfoResp.data.rtcInfo.uid;
                    userInfo.rtcSign = accountUserInfoResp.data.rtcInfo.usig;

                    userInfo.miitee_id = accountUserInfoResp.data.miitee_id;
                    userInfo.miitee_id_expire = accountUserInfoResp.data.miitee_id_expire;
                    userInfo.mqttProductId = accountUserInfoResp.data.mqttProductId;
                    userInfo.mqttDeviceName = accountUserInfoResp.data.mqttDeviceName;
                    userInfo.mqttPsk = accountUserInfoResp.data.mqttPsk;
                    userInfo.avatar = accountUserInfoResp.data.profile.avatar;
                    userInfo.mobile = accountUserInfoResp.data.profile.mobile;
                    TRTCUserInfo trtcUserInfo = new TRTCUserInfo();
                    trtcUserInfo.uid = accountUserInfoResp.data.rtcInfo.uid;
                    trtcUserInfo.uSign = accountUserInfoResp.data.rtcInfo.usig;

                    // The RTC credentials are exposed through getTRTCUserInfo only when this line
                    // is reached.
                    mTRTCUserInfo = trtcUserInfo;

                    try {
                        UserInfoHelper.saveImUserInfo(userInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Set before the SDK login, so getLoginUserInfo returns the new account while
                // isLogin is still false.
                mUserInfo = userInfo;

                // Subscribers hear of the account change before the SDK login finishes or even if
                // it fails.
                EventBus.getDefault().post(new AccountChangeEvent(userInfo));

                // The callback given to login travels through here, so it is answered by loginSdk
                // or not at all.
                loginSdk(userInfo, callback);
            }

            @Override
            public void onError(HttpThrowable e) {
                if (callback != null) {
                    callback.onFailure(-1,"getUserInfo onError" + e);
                }
            }
        });
    }
    @Override
    public IIMService login(String token, IIMActionCallback callback) {
        // Asynchronous: this returns at once and the result arrives later through the callback.
        internalLogin(token, callback);

        return this;
    }

    /**
     * Set just before the SDK login call and cleared in both of its callbacks and in logout.
     */
    private volatile boolean isLoginRunning = false;

    /**
     * An uptimeMillis timestamp of the last SDK login start; logout sets it back to 0 so the
     * throttle cannot hold back the next login.
     */
    private volatile long lastLoginRunningTime = 0;

    /**
     * Checks run in order: init (initIm may init now), account uid present, SDK already on this IM
     * user, already marked logged in, then the throttle, and only then the SDK login.
     */
    private IIMService loginSdk(final ImUserInfo userInfo, final IIMActionCallback callback) {
        Log.d(tag, " loginSdk userInfo = " + userInfo);
        // initIm with a null callback either reports the existing state or does the init here, so
        // login can work without an earlier initSDK.
        if (!initIm(null)) {
            Log.d(tag, " login must be initialized first.");
            return this;
        }

        // The check is on the account uid, while the SDK login below uses imUid and imSign.
        if (userInfo == null || TextUtils.isEmpty(userInfo.uid)) {
            Log.d(tag, " userInfo == null or userid == null");

            return this;
        }

        String reqUserId = userInfo.imUid;
        Log.d(tag, " loginSdk reqUserId = " + reqUserId);
        String loginedUserId = V2TIMManager.getInstance().getLoginUser();
        Log.d(tag, " loginSdk loginedUserId = " + loginedUserId);
        // When the SDK already has this IM user, login is marked done without a new SDK call.
        // Example: SDK user "u1" and request "u1" take this shortcut; "u2" falls through.
        if (!TextUtils.isEmpty(loginedUserId) && TextUtils.equals(loginedUserId, reqUserId)) {
            mIsLogin = true;
            Log.d(tag, "login im success.");
            if (needSetSelfProfileWhenLogin) {
                // mUserInfo is used rather than userInfo; from internalLogin they are the same
                // object because mUserInfo was assigned just before.
                setSelfProfile(mUserInfo, null);
            }
            if (callback != null) {
                callback.onSuccess("login im success.", null);
            }
            return this;
        } else {
            // A different IM user while mIsLogin is true does not switch users; the callback still
            // gets onSuccess.
            if (isLogin()) {
                Log.d(tag, "start login fail, you have been login, can't login twice.");
                if (callback != null) {
                    callback.onSuccess("imsdk login im success", null);
                }
                return this;
            }

            Log.d(tag, "login sdk start，"
                + " isLoginRunning=" +isLoginRunning + ", interval="+(SystemClock.uptimeMillis() - lastLoginRunningTime));

            // 10 秒內已有登入在進行中則不重複登入
            if (isLoginRunning && ((SystemClock.uptimeMillis() - lastLoginRunningTime) < (10*1000)) && needSetSelfProfileWhenLogin) {
                // The skipped call invokes no callback.
                Log.d(tag, "isLoginRunning and last interval less than 10s, not call login now.");
                return this;
            }
            // Throttle example: a login started at uptime 1000 ms and another arriving at 5000 ms
            // while the first is running is skipped (4000 < 10000); one arriving at 12000 ms goes
            // ahead even if the first has not finished.
            isLoginRunning = true;
            lastLoginRunningTime = SystemClock.uptimeMillis();
            V2TIMManager.getInstance().login(reqUserId, userInfo.imSign, new V2TIMCallback() {
                @Override
                public void onSuccess() {
                    Log.d(tag, "login im onSuccess");
                    // mUserInfo is set again here so it matches the user the SDK actually logged
                    // in.
                    mUserInfo = userInfo;

                    mIsLogin = true;
                    if (needSetSelfProfileWhenLogin) {
                        setSelfProfile(mUserInfo, null);
                    }
                    if (callback != null) {
                        callback.onSuccess("imsdk login im success", null);
                    }
                    // Cleared only after the callback runs, so a login started from inside the
                    // callback within 10 seconds is skipped by the throttle.
                    isLoginRunning = false;
                }

                @Override
                public void onError(int code, String desc) {

                    Log.d(tag, "login im fail, code:" + code + " msg:" + desc);
                    if (callback != null) {
                        callback.onFailure(code, desc);
                    }
                    isLoginRunning = false;
                }
            });

            return this;
        }
    }

    @Override
    public void sendC2CTextMessage(IMiteeMsg info, String id, final IIMActionCallback callback) {
        // Only a null message is checked here, with no login check; the text sent is the fastjson
        // form of info.
        if (info == null) {
            return;
        }

        V2TIMManager.getInstance().sendC2CTextMessage(JSON.toJSONString(info), id, new V2TIMSendCallback<V2TIMMessage>() {
            @Override
            public void onProgress(int progress) {
                Log.d(tag, "sendC2CTextMessage onProgress : " + progress);
            }

            @Override
            public void onSuccess(V2TIMMessage v2tim) {
                Log.d(tag, "sendC2CTextMessage : " + JSON.toJSONString(v2tim));


                if (callback != null) {
                    callback.onSuccess("sendC2CTextMessage success", JSON.toJSONString(v2tim));
                }

            }

            @Override
            public void onError(int code, String desc) {
                Log.d(tag, "sendC2CTextMessage onError : " + desc);

                if (callback != null) {
                    callback.onFailure(code, desc);
                }
            }
        });
    }

    /**
     * 文本消息
     */
    @Override
    public void sendGroupTextMessage(IMiteeMsg msg, final String room, final IIMActionCallback callback) {
        // Returns without a callback when not logged in or when msg is null.
        if (!isLogin()) {
            Log.d(tag, "sendGroupTextMessage fail, not login yet.");
            return;
        }

        if (msg == null) {
            return;
        }

        V2TIMManager.getInstance().sendGroupTextMessage(JSON.toJSONString(msg), room,
            3, new V2TIMSendCallback<V2TIMMessage>() {
                @Override
                public void onSuccess(V2TIMMessage v2tim) {
                    Log.d(tag, "sendGroupTextMessage succ " + v2tim.getGroupID() + " ,userid = " + v2tim.getUserID());

                    if (callback != null) {
                        callback.onSuccess("sendGroupTextMessage success", JSON.toJSONString(v2tim));
                    }
                }

                @Override
                public void onError(int code, String desc) {

                    Log.d(tag, "sendGroupTextMessage onError : " + desc);

                    if (callback != null) {
                        callback.onFailure(code, desc);
                    }
                }

                // Progress is ignored for group text messages.
                @Override
                public void onProgress(int progress) {

                }
            });
    }

    @Override
    public ImUserInfo getLoginUserInfo() {
        // May hold the new account before the SDK login succeeds, since internalLogin sets it
        // first.
        return mUserInfo;
    }

    @Override
    public TRTCUserInfo getTRTCUserInfo() {
        // Filled only by internalLogin when every credential field read successfully.
        return mTRTCUserInfo;
    }

    @Override
    public boolean isLogin() {
        // Reflects only the local flag, not the SDK's own login status, which getLoginStatus
        // returns.
        return mIsLogin;
    }

    @Override
    public void logout(final IIMActionCallback callback) {
        Log.d(tag, "call logout");

        // Not logged in is reported as failure code -3, the same code setSelfProfile uses.
        if (!isLogin()) {
            Log.d(tag, "start logout fail, not login yet.");
            if (callback != null) {
                callback.onFailure(-3, "start logout fail, not login yet.");
            }
            return;
        }
        // The throttle is reset before the SDK call, so a login started right after this is never
        // held back by the one being ended.
        isLoginRunning = false;
        lastLoginRunningTime = 0;
        V2TIMManager.getInstance().logout(new V2TIMCallback() {
            @Override
            public void onSuccess() {

                mIsLogin = false;
                mUserInfo = null;
                Log.d(tag, "logout im success.");
                if (callback != null) {
                    callback.onSuccess("logout im success.", null);
                }
            }

            @Override
            public void onError(int code, String desc) {
                // On error mIsLogin and mUserInfo keep their values.
                Log.d(tag, "logout fail, code:" + code + " msg:" + desc);
                if (callback != null) {
                    callback.onFailure(code, desc);
                }
            }
        });
    }

    @Override
    public void setSelfProfile(ImUserInfo userInfo, final IIMActionCallback callback) {

        // A null userInfo returns without a callback, while not being logged in is reported as -3.
        if (userInfo == null) {
            return;
        }

        if (!isLogin()) {
            Log.e(tag, "set profile fail, not login yet.");
            if (callback != null) {
                callback.onFailure(-3, "set profile fail, not login yet.");
            }
            return;
        }

        V2TIMUserFullInfo v2TIMUserFullInfo = new V2TIMUserFullInfo();
        v2TIMUserFullInfo.setNickname(userInfo.nickname);
        try {
            v2TIMUserFullInfo.setFaceUrl(userInfo.avatar);
            // The custom field "App" holds JSON bytes. A non-empty screenCode gives type mitee_tv
            // plus linkCode, deviceName and mic; otherwise only type mitee_phone_android is sent.
            Map<String, byte[]> map = new HashMap<>(); // 自定義字段
            if (!TextUtils.isEmpty(userInfo.screenCode)) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", "mitee_tv");
                jsonObject.put("linkCode", userInfo.screenCode);
                jsonObject.put("deviceName", userInfo.deviceName);
                jsonObject.put("mic", userInfo.supportMic);

                map.put("App", jsonObject.toJSONString().getBytes());
                Log.e(tag, "set profile jsonObject.toJSONString():" + jsonObject.toJSONString());
                v2TIMUserFullInfo.setCustomInfo(map);
            } else {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", "mitee_phone_android");
                map.put("App", jsonObject.toJSONString().getBytes());
                Log.e(tag, "set profile jsonObject.toJSONString():" + jsonObject.toJSONString());
                v2TIMUserFullInfo.setCustomInfo(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(tag, "v2TIMUserFullInfo:"+JSON.toJSONString(v2TIMUserFullInfo));
        V2TIMManager.getInstance().setSelfInfo(v2TIMUserFullInfo, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                Log.e(tag, "set profile success.");
                if (callback != null) {
                    callback.onSuccess("set profile success.", null);
                }
            }

            @Override
            public void onError(int code, String desc) {
                Log.e(tag, "set profile code:" + code + " msg:" + desc);
                if (callback != null) {
                    callback.onFailure(code, desc);
                }
            }
        });
    }

    @Override
    public void createMiteeRoom(final int type, final Map<String, String> data, final IIMActionCallback<MiteeRoom> callback) {
        // Nothing happens and no callback fires when no user info is stored.
        final MiteeUserInfo miteeUserInfo = UserInfoHelper.getMiteeUserInfo();

        if (miteeUserInfo != null) {
            // The HTTP call is synchronous inside the runnable, so the callback is invoked from
            // the thread MiteeIOThread runs it on, not from the caller's thread.
            MiteeIOThread.execute(new Runnable() {
                @Override
                public void run() {
                    MiteeBaseResp<MiteeRoom> miteeBaseResp = HttpApi.getDefault().get(HttpModule.ROOM).createMiteeRoomSyn(miteeUserInfo.access_token, type, data);
                    // A null response and a non-success response both come back as -1 with "data
                    // is null".
                    if (miteeBaseResp != null && miteeBaseResp.isSuccess()) {
                        if (callback != null) {
                            callback.onSuccess("", miteeBaseResp.data);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure(-1, "data is null");
                        }
                    }
                }
            });
        }
    }

    @Override
    public void joinMiteeRoom(final String roomId,final String roomPassword, final IIMActionCallback<MiteeRoom> callback) {
        final MiteeUserInfo miteeUserInfo = UserInfoHelper.getMiteeUserInfo();

        if (miteeUserInfo != null) {
            // Also a no-op without stored user info. Any non-null response is passed on through
            // the three-argument onSuccess with its msg, data and code, so callers must check the
            // code themselves.
            HttpApi.getDefault().get(HttpModule.ROOM).joinMiteeRoom(miteeUserInfo.access_token, roomId,roomPassword,new HttpSubscribe<MiteeBaseResp<MiteeRoom>>() {
                @Override
                public void onSuccess(MiteeBaseResp<MiteeRoom> miteeBaseResp) {

                    // A null response gives no callback.
                    if (callback != null && miteeBaseResp != null) {

                        callback.onSuccess(miteeBaseResp.msg, miteeBaseResp.data, miteeBaseResp.code);
                    }

                }

                @Override
                public void onError(HttpThrowable e) {
                    Log.d(tag, "create mitee room failed : " + e);

                    if (callback != null) {
                        callback.onFailure(-1, e.toString());
                    }
                }
            });
        }
    }

    @Override
    public int getLoginStatus() {
        // Unlike isLogin, this asks the SDK directly.
        return V2TIMManager.getInstance().getLoginStatus();
    }

    @Override
    public String getVersion() {
        return V2TIMManager.getInstance().getVersion();
    }

    /**
     * Always returns the same instance; Holder is initialised on first access, and JVM class
     * initialisation makes the creation run once.
     */
    public static BaseImManagerImpl newInstance() {
        return Holder.sSIGLETON;
    }

    @Override
    public void clearLoginStatus() {
        // Only local state is reset; the SDK session is left as it is.
        mUserInfo = null;
        mIsLogin = false;
    }

    /**
     * Holds the single instance, created when this nested class is first loaded.
     */
    private static class Holder {
        private static final BaseImManagerImpl sSIGLETON = new TencentImManagerImpl();
    }
}
