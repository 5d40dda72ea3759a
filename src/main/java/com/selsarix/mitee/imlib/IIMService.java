/*
 * Declares the IM operations the app relies on, each reporting through an IIMActionCallback, and
 * the listener types for SDK state, messages, group changes and invitation signalling. Some calls
 * return the service so they can be chained, such as login followed by joinGroup. The callback's
 * type parameter carries the result: a user list for getUserInfoList, and a MiteeRoom for creating
 * or joining a room.
 */
package com.selsarix.mitee.imlib;

import com.selsarix.mitee.http.data.room.MiteeRoom;
import com.selsarix.mitee.user.ImUserInfo;
import com.selsarix.mitee.user.TRTCUserInfo;
import com.tencent.imsdk.v2.V2TIMGroupChangeInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberChangeInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMOfflinePushInfo;
import com.tencent.imsdk.v2.V2TIMUserInfo;

import java.util.List;
import java.util.Map;

/**
 * The app's IM service. BaseImManagerImpl is its template, TencentImManagerImpl the working one.
 */
public interface IIMService {

    void addIMSDKListener(IIMStateListener listener);

    void removeIMSDKListener(IIMStateListener listener);

    void addGroupStateListener(IIMGroupStateListener listener);

    void removeGroupStateListener(IIMGroupStateListener listener);

    void addSignalingListener(IIMSignalingListener listener);

    void removeSignalingListener(IIMSignalingListener listener);

    /**
     * Returns the service, so adding a listener can be chained into a login or a join.
     */
    IIMService addSimpleMsgListener(IIMSimpleMsgListener listener);

    IIMService removeSimpleMsgListener(IIMSimpleMsgListener listener);

    boolean isLogin();

    IIMService login(String loginUserId, IIMActionCallback callback);

    void logout(IIMActionCallback iimActionCallback);

    void setSelfProfile(ImUserInfo userInfo, IIMActionCallback iimActionCallback);

    void createGroup(String groupID, String groupName, String groupType, IIMActionCallback iimActionCallback);

    void dissmissGroup(String groupID, IIMActionCallback iimActionCallback);

    void quitGroup(String groupID, IIMActionCallback iimActionCallback);

    /**
     * Unlike the other group calls, it also returns a String directly, beside the callback result.
     */
    String inviteInGroup(String groupID, List<String> memberList, String inviteTips, boolean invoteUseOfflinePush, int invoteTimeout, IIMActionCallback iimActionCallback);

    void sendGroupCustMessage(IMiteeMsg msg, String groupId, IIMActionCallback iimActionCallback);

    void sendGroupTextMessage(IMiteeMsg msg, String groupId, IIMActionCallback iimActionCallback);

    void sendC2CTextMessage(IMiteeMsg msg, String userId, IIMActionCallback iimActionCallback);

    IIMService joinGroup(String groupID, String tipsMsg, IIMActionCallback iimActionCallback);

    void getUserInfoList(List<String> userIds, IIMActionCallback<List<ImUserInfo>> iimActionCallback);

    /**
     * isInitOk and isLogin are separate states; ImManager needs both before it counts as ready.
     */
    boolean isInitOk();

    TRTCUserInfo getTRTCUserInfo();

    void destroy();

    void clearLoginStatus();

    int getLoginStatus();

    void destroyRoom(String roomId, IIMActionCallback callback);

    ImUserInfo getLoginUserInfo();

    void createMiteeRoom(int type, Map<String, String> params, IIMActionCallback<MiteeRoom> callback);

    void joinMiteeRoom(String roomId, String userType, IIMActionCallback<MiteeRoom> callback);

    void enterRoom(String roomId, IIMActionCallback callback);

    void invite(String inviteId, String userId, boolean onlineUserOnly, V2TIMOfflinePushInfo offlinePushInfo, int timeout, IIMActionCallback callback);

    IIMService acceptInvite(String inviteId, String inviter, IIMActionCallback callback);

    IIMService rejectInvite(String inviteId, String inviter, IIMActionCallback callback);

    /**
     * Result of one IM operation. Only onFailure must be written; a three-argument success
     * (with the server's code) hands on to the two-argument one.
     */
    interface IIMActionCallback<T> {
        /**
         * Empty by default, so a callback that overrides only onFailure silently ignores every
         * success.
         */
        default void onSuccess(String msg, T t) {
        }

        /**
         * The code is dropped on the way to the two-argument form unless this method is
         * overridden.
         */
        default void onSuccess(String msg, T t, int code) {
            onSuccess(msg, t);
        }

        void onFailure(int code, String reason);

        /**
         * By default reports onSuccess with a fixed message and null data, so the owner and room
         * ids reach only an override of this method.
         */
        default void enterRoomSuccess(String ownerUserId, String roomId) {
            onSuccess("enter room success", null);
        }
    }

    /**
     * Result of a message send or an SDK init. Every member is optional; the defaults are
     * IMCallbackUtils'.
     */
    interface SendCallback<T> {
        /**
         * Each default only logs through IMCallbackUtils, so a success, failure or progress that
         * is not overridden has no other effect.
         */
        default void onSuccess(String msg, T t) {
            IMCallbackUtils.dispatch(this, msg, t);
        }

        default void onFailure(int code, String reason) {
            IMCallbackUtils.dispatch(this, code, reason);
        }

        default void onProgress(String msg, T t, int progress) {
            IMCallbackUtils.dispatch(this, msg, t, progress);
        }
    }

    /**
     * Adds nothing to SendCallback; it is the same contract under a shorter name.
     */
    interface Callback<T> extends SendCallback<T> {
    }

    /**
     * Declares no methods, so a listener of this type receives nothing through the interface
     * itself.
     */
    interface IIMStateListener {
    }

    /**
     * Splits incoming messages four ways: one-to-one or group, and text or raw custom bytes. The
     * group variants add the group id and a member-info sender.
     */
    interface IIMSimpleMsgListener {
        void onRecvC2CTextMessage(String msgID, V2TIMUserInfo sender, String text);

        void onRecvC2CCustomMessage(String msgID, V2TIMUserInfo sender, byte[] customData);

        void onRecvGroupTextMessage(String msgID, String groupID, V2TIMGroupMemberInfo sender, String text);

        void onRecvGroupCustomMessage(String msgID, String groupID, V2TIMGroupMemberInfo sender, byte[] customData);
    }

    /**
     * Messages that reach ImManager's listeners. A text sent as IMiteeMsg.imTxt arrives as the
     * text it wrapped.
     */
    interface ImMessageListener {
        /**
         * The two one-to-one methods mirror onRecvC2CTextMessage and onRecvC2CCustomMessage;
         * ImManager forwards the group ones unchanged.
         */
        void onMessageReceived(String msgID, V2TIMUserInfo sender, String message);

        void onCustomMessageReceived(String msgID, V2TIMUserInfo sender, byte[] data);

        void onGroupMessageReceived(String msgID, String groupID, V2TIMGroupMemberInfo sender, String message);

        void onGroupCustomMessageReceived(String msgID, String groupID, V2TIMGroupMemberInfo sender, byte[] data);
    }

    /**
     * Group lifecycle and membership events; each names the group, and those with an opUser give
     * the member who acted.
     */
    interface IIMGroupStateListener {
        void onGroupCreated(String groupId);

        void onGroupDismissed(String groupId, V2TIMGroupMemberInfo opUser);

        void onGroupRecycled(String groupId, V2TIMGroupMemberInfo opUser);

        void onGroupInfoChanged(String groupId, List<V2TIMGroupChangeInfo> changeInfos);

        void onMemberEnter(String groupId, List<V2TIMGroupMemberInfo> memberList);

        void onMemberLeave(String groupId, V2TIMGroupMemberInfo member);

        void onMemberInvited(String groupId, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList);

        void onMemberKicked(String groupId, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList);

        void onMemberInfoChanged(String groupId, List<V2TIMGroupMemberChangeInfo> v2TIMGroupMemberChangeInfoList);

        void onGrantAdministrator(String groupId, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList);

        void onRevokeAdministrator(String groupId, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList);

        void onQuitFromGroup(String groupId);

        void onReceiveJoinApplication(String groupId, V2TIMGroupMemberInfo member, String opReason);

        void onApplicationProcessed(String groupId, V2TIMGroupMemberInfo opUser, boolean isAgreeJoin, String opReason);

        void onGroupAttributeChanged(String groupId, Map<String, String> groupAttributeMap);

        void onReceiveRESTCustomData(String groupId, byte[] customData);
    }

    /**
     * Events of one invitation, tied together by inviteID: its arrival, then an acceptance,
     * rejection, cancellation or timeout, with the timeout giving a list of invitees.
     */
    interface IIMSignalingListener {
        void onReceiveNewInvitation(String inviteID, String inviter, String groupID, List<String> inviteeList, String data);

        void onInviteeAccepted(String inviteID, String invitee, String data);

        void onInviteeRejected(String inviteID, String invitee, String data);

        void onInvitationCancelled(String inviteID, String inviter, String data);

        void onInvitationTimeout(String inviteID, List<String> inviteeList);
    }
}
