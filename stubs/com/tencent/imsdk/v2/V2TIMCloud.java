// Stand-in only (no such class in the SDK): the Tencent IM service, held in this JVM and shared by
// every V2TIMManager in it. It keeps users, groups and invitations, and delivers messages and
// events to the listeners of the instances logged in as the recipients, on the main looper as the
// SDK does. Messages reach only users who are logged in; nothing is stored for later.
//
// A test acts as another user through newClient() and the managers of that client. The backend
// stand-in creates the rooms' groups and pushes its notices through the public static methods.
package com.tencent.imsdk.v2;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public final class V2TIMCloud {
    // the service's error codes
    private static final int ERR_SDK_NOT_INITIALIZED = 6013;
    private static final int ERR_SDK_NOT_LOGGED_IN = 6014;
    private static final int ERR_INVALID_PARAMETERS = 6017;
    private static final int ERR_SDK_SIGNALING_INVALID_INVITE_ID = 8010;
    private static final int ERR_SDK_SIGNALING_NO_PERMISSION = 8011;
    private static final int ERR_SVR_GROUP_PERMISSION_DENY = 10007;
    private static final int ERR_SVR_GROUP_NOT_FOUND = 10010;
    private static final int ERR_SVR_GROUP_ALREADY_MEMBER = 10013;
    private static final int ERR_SVR_GROUP_GROUPID_IN_USED = 10021;

    static final List<V2TIMManager> clients = new CopyOnWriteArrayList<>();

    private static final Object LOCK = new Object();
    private static final Map<String, Group> groups = new HashMap<>();
    private static final Map<String, V2TIMUserFullInfo> profiles = new HashMap<>();
    private static final Map<String, Invitation> invitations = new HashMap<>();
    private static long lastId;

    private static class Group {
        final V2TIMGroupInfo info = new V2TIMGroupInfo();
        /** userID to role, in joining order */
        final Map<String, Integer> members = new LinkedHashMap<>();
    }

    private static class Invitation {
        final String id;
        final String inviter;
        final String groupID;
        final List<String> invitees;
        final Set<String> pending;

        Invitation(String id, String inviter, String groupID, List<String> invitees) {
            this.id = id;
            this.inviter = inviter;
            this.groupID = groupID;
            this.invitees = invitees;
            this.pending = new LinkedHashSet<>(invitees);
        }
    }

    private V2TIMCloud() {
    }

    // ---- for tests and the backend stand-in

    /** Another SDK instance in this JVM, as a second device would hold: init it and log it in. */
    public static V2TIMManager newClient() {
        return new V2TIMManager();
    }

    public static V2TIMSignalingManager signalingOf(V2TIMManager client) {
        return client.signalingManager;
    }

    public static V2TIMMessageManager messagesOf(V2TIMManager client) {
        return client.messageManager;
    }

    public static V2TIMGroupManager groupsOf(V2TIMManager client) {
        return client.groupManager;
    }

    /** The backend creates a room's group, owned by the room's creator. False if the id is taken. */
    public static boolean createGroup(String groupType, String groupID, String groupName, String ownerUserID) {
        synchronized (LOCK) {
            return newGroup(groupType, groupID, groupName, ownerUserID) != null;
        }
    }

    /**
     * The backend pushes data into a group. Each member but the sender gets it both as the REST
     * API's group notice (onReceiveRESTCustomData) and as a custom message from senderUserID, the
     * two ways the service carries a backend's group data. False if the group does not exist.
     */
    public static boolean sendGroupCustomMessage(String groupID, String senderUserID, byte[] data) {
        List<String> to;
        synchronized (LOCK) {
            Group group = groups.get(groupID);
            if (group == null) {
                return false;
            }
            to = new ArrayList<>(group.members.keySet());
        }
        each(to, senderUserID, c -> {
            for (V2TIMGroupListener l : c.groupListeners) {
                l.onReceiveRESTCustomData(groupID, data);
            }
        });
        deliver(senderUserID, null, groupID, null, data, to);
        return true;
    }

    /** The backend dismisses a room's group: its members are told, as by the owner. */
    public static void dismissGroup(String groupID) {
        List<String> members;
        String owner;
        synchronized (LOCK) {
            Group group = groups.remove(groupID);
            if (group == null) {
                return;
            }
            owner = group.info.owner;
            members = new ArrayList<>(group.members.keySet());
        }
        V2TIMGroupMemberInfo op = memberInfo(owner);
        each(members, null, c -> {
            for (V2TIMGroupListener l : c.groupListeners) {
                l.onGroupDismissed(groupID, op);
            }
        });
    }

    /** The backend sends custom data to one user, as senderUserID. */
    public static void sendC2CCustomMessage(String receiverUserID, String senderUserID, byte[] data) {
        deliver(senderUserID, receiverUserID, null, null, data, Collections.singletonList(receiverUserID));
    }

    /**
     * A test sends a file to one user, as senderUserID: the file is read now (the SDK's upload), and
     * the message reaches the receiver's message listeners only.
     */
    public static void sendC2CFileMessage(String receiverUserID, String senderUserID, String filePath) throws java.io.IOException {
        java.io.File file = new java.io.File(filePath);
        V2TIMFileElem elem = new V2TIMFileElem(file.getName(), java.nio.file.Files.readAllBytes(file.toPath()));
        V2TIMMessage received = new V2TIMMessage("msg-" + nextId(), senderUserID, profile(senderUserID).nickName, senderUserID, elem);
        each(Collections.singletonList(receiverUserID), senderUserID, c -> {
            for (V2TIMAdvancedMsgListener l : c.messageManager.listeners) {
                l.onRecvNewMessage(received);
            }
        });
    }

    /** Forgets every user, group and invitation, logs every instance out and drops the extra clients. */
    public static void reset() {
        synchronized (LOCK) {
            groups.clear();
            profiles.clear();
            invitations.clear();
            for (V2TIMManager c : clients) {
                c.loginUser = null;
                if (c != V2TIMManager.getInstance()) {
                    clients.remove(c);
                }
            }
        }
    }

    // ---- accounts

    static void login(V2TIMManager client, String userID, V2TIMCallback callback) {
        if (!client.initialized) {
            fail(callback, ERR_SDK_NOT_INITIALIZED, "sdk not initialized");
            return;
        }
        if (TextUtils.isEmpty(userID)) {
            fail(callback, ERR_INVALID_PARAMETERS, "userID is empty");
            return;
        }
        List<V2TIMManager> kicked = new ArrayList<>();
        synchronized (LOCK) {
            // One device per account: a login elsewhere sends the older one offline.
            for (V2TIMManager c : clients) {
                if (c != client && userID.equals(c.loginUser)) {
                    c.loginUser = null;
                    kicked.add(c);
                }
            }
            client.loginUser = userID;
            if (!profiles.containsKey(userID)) {
                V2TIMUserFullInfo profile = new V2TIMUserFullInfo();
                profile.userID = userID;
                profiles.put(userID, profile);
            }
        }
        succeed(callback);
        for (V2TIMManager c : kicked) {
            post(() -> {
                for (V2TIMSDKListener l : c.sdkListeners) {
                    l.onKickedOffline();
                }
            });
        }
    }

    static void logout(V2TIMManager client, V2TIMCallback callback) {
        if (client.loginUser == null) {
            fail(callback, ERR_SDK_NOT_LOGGED_IN, "not logged in");
            return;
        }
        client.loginUser = null;
        succeed(callback);
    }

    static void getUsersInfo(V2TIMManager client, List<String> userIDs, V2TIMValueCallback<List<V2TIMUserFullInfo>> callback) {
        if (loggedIn(client, callback) == null) {
            return;
        }
        List<V2TIMUserFullInfo> found = new ArrayList<>();
        synchronized (LOCK) {
            if (userIDs != null) {
                for (String id : userIDs) {
                    V2TIMUserFullInfo profile = profiles.get(id);
                    if (profile != null) {
                        found.add(new V2TIMUserFullInfo(profile));
                    }
                }
            }
        }
        succeed(callback, found);
    }

    static void setSelfInfo(V2TIMManager client, V2TIMUserFullInfo info, V2TIMCallback callback) {
        String me = loggedIn(client, callback);
        if (me == null) {
            return;
        }
        V2TIMUserFullInfo updated;
        synchronized (LOCK) {
            // Only the fields that were set change.
            V2TIMUserFullInfo profile = profiles.get(me);
            if (info.nickName != null) {
                profile.nickName = info.nickName;
            }
            if (info.faceUrl != null) {
                profile.faceUrl = info.faceUrl;
            }
            // Any customInfo key is kept in this stub, whereas the IM service accepts only custom
            // profile fields set up for the app beforehand and fails the call otherwise.
            if (info.customInfo != null) {
                if (profile.customInfo == null) {
                    profile.customInfo = new HashMap<>();
                }
                profile.customInfo.putAll(info.customInfo);
            }
            updated = new V2TIMUserFullInfo(profile);
        }
        succeed(callback);
        each(Collections.singletonList(me), null, c -> {
            for (V2TIMSDKListener l : c.sdkListeners) {
                l.onSelfInfoUpdated(updated);
            }
        });
    }

    // ---- groups

    static void createGroup(V2TIMManager client, String groupType, String groupID, String groupName, V2TIMValueCallback<String> callback) {
        String me = loggedIn(client, callback);
        if (me == null) {
            return;
        }
        Group group;
        synchronized (LOCK) {
            group = newGroup(groupType, groupID, groupName, me);
        }
        if (group == null) {
            fail(callback, ERR_SVR_GROUP_GROUPID_IN_USED, "group id is in use");
            return;
        }
        String id = group.info.groupID;
        succeed(callback, id);
        // sent to the creator's devices, this one included
        each(Collections.singletonList(me), null, c -> {
            for (V2TIMGroupListener l : c.groupListeners) {
                l.onGroupCreated(id);
            }
        });
    }

    /** Null when the id is taken. An empty id gets one made by the service. */
    private static Group newGroup(String groupType, String groupID, String groupName, String owner) {
        String id = TextUtils.isEmpty(groupID) ? "@TGS#" + nextId() : groupID;
        if (groups.containsKey(id)) {
            return null;
        }
        Group group = new Group();
        group.info.groupID = id;
        group.info.groupType = groupType;
        group.info.groupName = groupName;
        group.info.owner = owner;
        group.members.put(owner, V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_OWNER);
        groups.put(id, group);
        return group;
    }

    static void joinGroup(V2TIMManager client, String groupID, V2TIMCallback callback) {
        String me = loggedIn(client, callback);
        if (me == null) {
            return;
        }
        List<String> members;
        synchronized (LOCK) {
            Group group = groups.get(groupID);
            if (group == null) {
                fail(callback, ERR_SVR_GROUP_NOT_FOUND, "group not found");
                return;
            }
            if (group.members.containsKey(me)) {
                fail(callback, ERR_SVR_GROUP_ALREADY_MEMBER, "already a group member");
                return;
            }
            // This stub lets any group type be joined, whereas the IM service refuses a join
            // request to a Work group, which takes members only by invitation.
            group.members.put(me, V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_MEMBER);
            members = new ArrayList<>(group.members.keySet());
        }
        succeed(callback);
        List<V2TIMGroupMemberInfo> entered = Collections.singletonList(memberInfo(me));
        each(members, null, c -> {
            for (V2TIMGroupListener l : c.groupListeners) {
                l.onMemberEnter(groupID, entered);
            }
        });
    }

    static void quitGroup(V2TIMManager client, String groupID, V2TIMCallback callback) {
        String me = loggedIn(client, callback);
        if (me == null) {
            return;
        }
        List<String> members;
        synchronized (LOCK) {
            Group group = groups.get(groupID);
            if (group == null) {
                fail(callback, ERR_SVR_GROUP_NOT_FOUND, "group not found");
                return;
            }
            if (group.members.remove(me) == null) {
                fail(callback, ERR_SVR_GROUP_PERMISSION_DENY, "not a group member");
                return;
            }
            members = new ArrayList<>(group.members.keySet());
        }
        succeed(callback);
        V2TIMGroupMemberInfo left = memberInfo(me);
        each(members, null, c -> {
            for (V2TIMGroupListener l : c.groupListeners) {
                l.onMemberLeave(groupID, left);
            }
        });
    }

    static void dismissGroup(V2TIMManager client, String groupID, V2TIMCallback callback) {
        String me = loggedIn(client, callback);
        if (me == null) {
            return;
        }
        List<String> members;
        synchronized (LOCK) {
            Group group = groups.get(groupID);
            if (group == null) {
                fail(callback, ERR_SVR_GROUP_NOT_FOUND, "group not found");
                return;
            }
            if (!me.equals(group.info.owner)) {
                fail(callback, ERR_SVR_GROUP_PERMISSION_DENY, "only the owner can dismiss the group");
                return;
            }
            groups.remove(groupID);
            members = new ArrayList<>(group.members.keySet());
        }
        succeed(callback);
        V2TIMGroupMemberInfo op = memberInfo(me);
        each(members, null, c -> {
            for (V2TIMGroupListener l : c.groupListeners) {
                l.onGroupDismissed(groupID, op);
            }
        });
    }

    static void getGroupMemberList(V2TIMManager client, String groupID, V2TIMValueCallback<V2TIMGroupMemberInfoResult> callback) {
        if (loggedIn(client, callback) == null) {
            return;
        }
        List<V2TIMGroupMemberFullInfo> list = new ArrayList<>();
        synchronized (LOCK) {
            Group group = groups.get(groupID);
            if (group == null) {
                fail(callback, ERR_SVR_GROUP_NOT_FOUND, "group not found");
                return;
            }
            for (Map.Entry<String, Integer> member : group.members.entrySet()) {
                list.add(new V2TIMGroupMemberFullInfo(profile(member.getKey()), member.getValue()));
            }
        }
        succeed(callback, new V2TIMGroupMemberInfoResult(list));
    }

    static void getGroupsInfo(V2TIMManager client, List<String> groupIDs, V2TIMValueCallback<List<V2TIMGroupInfoResult>> callback) {
        if (loggedIn(client, callback) == null) {
            return;
        }
        if (groupIDs == null || groupIDs.isEmpty()) {
            fail(callback, ERR_INVALID_PARAMETERS, "no group id");
            return;
        }
        List<V2TIMGroupInfoResult> results = new ArrayList<>();
        synchronized (LOCK) {
            for (String id : groupIDs) {
                Group group = groups.get(id);
                V2TIMGroupInfo info = new V2TIMGroupInfo();
                if (group != null) {
                    info = new V2TIMGroupInfo(group.info);
                } else {
                    // An unknown id gets an info that holds only its id in this stub, whereas the
                    // SDK marks a group that is not found through the result code of that
                    // V2TIMGroupInfoResult.
                    info.groupID = id;
                }
                results.add(new V2TIMGroupInfoResult(info));
            }
        }
        succeed(callback, results);
    }

    static void setGroupInfo(V2TIMManager client, V2TIMGroupInfo info, V2TIMCallback callback) {
        String me = loggedIn(client, callback);
        if (me == null) {
            return;
        }
        List<V2TIMGroupChangeInfo> changes = new ArrayList<>();
        List<String> members;
        synchronized (LOCK) {
            Group group = groups.get(info.groupID);
            if (group == null) {
                fail(callback, ERR_SVR_GROUP_NOT_FOUND, "group not found");
                return;
            }
            if (!me.equals(group.info.owner)) {
                fail(callback, ERR_SVR_GROUP_PERMISSION_DENY, "only the owner can change the group");
                return;
            }
            // Only the fields that were set change.
            if (info.groupName != null) {
                group.info.groupName = info.groupName;
                changes.add(new V2TIMGroupChangeInfo(V2TIMGroupChangeInfo.V2TIM_GROUP_INFO_CHANGE_TYPE_NAME, info.groupName));
            }
            if (info.introduction != null) {
                group.info.introduction = info.introduction;
                changes.add(new V2TIMGroupChangeInfo(V2TIMGroupChangeInfo.V2TIM_GROUP_INFO_CHANGE_TYPE_INTRODUCTION, info.introduction));
            }
            if (info.faceUrl != null) {
                group.info.faceUrl = info.faceUrl;
                changes.add(new V2TIMGroupChangeInfo(V2TIMGroupChangeInfo.V2TIM_GROUP_INFO_CHANGE_TYPE_FACE_URL, info.faceUrl));
            }
            members = new ArrayList<>(group.members.keySet());
        }
        succeed(callback);
        each(members, null, c -> {
            for (V2TIMGroupListener l : c.groupListeners) {
                l.onGroupInfoChanged(info.groupID, changes);
            }
        });
    }

    // ---- messages

    /** A group message when groupID is given, else one to receiver; custom when data is given. */
    static String sendMessage(V2TIMManager client, String receiver, String groupID, String text, byte[] data, V2TIMValueCallback<V2TIMMessage> callback) {
        String me = loggedIn(client, callback);
        if (me == null) {
            return null;
        }
        List<String> to;
        if (groupID != null) {
            synchronized (LOCK) {
                Group group = groups.get(groupID);
                if (group == null) {
                    fail(callback, ERR_SVR_GROUP_NOT_FOUND, "group not found");
                    return null;
                }
                if (!group.members.containsKey(me)) {
                    fail(callback, ERR_SVR_GROUP_PERMISSION_DENY, "not a group member");
                    return null;
                }
                to = new ArrayList<>(group.members.keySet());
            }
        } else if (TextUtils.isEmpty(receiver)) {
            fail(callback, ERR_INVALID_PARAMETERS, "no receiver");
            return null;
        } else {
            to = Collections.singletonList(receiver);
        }
        V2TIMMessage sent = deliver(me, receiver, groupID, text, data, to);
        succeed(callback, sent);
        return sent.msgID;
    }

    /**
     * Hands a message from sender to the sessions of the users in to, the sender's excepted.
     * Returns the message as the sender holds it.
     */
    private static V2TIMMessage deliver(String sender, String receiver, String groupID, String text, byte[] data, List<String> to) {
        String msgID = "msg-" + nextId();
        V2TIMUserInfo from = profile(sender);
        V2TIMMessage received = new V2TIMMessage(msgID, sender, from.nickName, groupID == null ? sender : null, groupID, text, data);
        V2TIMGroupMemberInfo member = groupID == null ? null : new V2TIMGroupMemberInfo(from);
        each(to, sender, c -> {
            for (V2TIMSimpleMsgListener l : c.simpleMsgListeners) {
                if (groupID == null && data == null) {
                    l.onRecvC2CTextMessage(msgID, from, text);
                } else if (groupID == null) {
                    l.onRecvC2CCustomMessage(msgID, from, data);
                } else if (data == null) {
                    l.onRecvGroupTextMessage(msgID, groupID, member, text);
                } else {
                    l.onRecvGroupCustomMessage(msgID, groupID, member, data);
                }
            }
            for (V2TIMAdvancedMsgListener l : c.messageManager.listeners) {
                l.onRecvNewMessage(received);
            }
        });
        return new V2TIMMessage(msgID, sender, from.nickName, receiver, groupID, text, data);
    }

    // ---- signalling

    /** An invitation to invitees, within groupID when given; the inviter is never its own invitee. */
    static String invite(V2TIMManager client, String groupID, List<String> invitees, String data, int timeoutSeconds, V2TIMCallback callback) {
        String me = loggedIn(client, callback);
        if (me == null) {
            return null;
        }
        List<String> to = new ArrayList<>();
        if (invitees != null) {
            for (String id : invitees) {
                if (!TextUtils.isEmpty(id) && !id.equals(me) && !to.contains(id)) {
                    to.add(id);
                }
            }
        }
        if (to.isEmpty()) {
            fail(callback, ERR_INVALID_PARAMETERS, "no invitee");
            return null;
        }
        Invitation invitation;
        synchronized (LOCK) {
            if (groupID != null) {
                Group group = groups.get(groupID);
                if (group == null) {
                    fail(callback, ERR_SVR_GROUP_NOT_FOUND, "group not found");
                    return null;
                }
                if (!group.members.containsKey(me)) {
                    fail(callback, ERR_SVR_GROUP_PERMISSION_DENY, "not a group member");
                    return null;
                }
            }
            invitation = new Invitation("invite-" + nextId(), me, groupID, to);
            invitations.put(invitation.id, invitation);
        }
        succeed(callback);
        List<String> inviteeList = Collections.unmodifiableList(to);
        each(to, null, c -> {
            for (V2TIMSignalingListener l : c.signalingManager.listeners) {
                l.onReceiveNewInvitation(invitation.id, me, groupID == null ? "" : groupID, inviteeList, data);
            }
        });
        if (timeoutSeconds > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> timeOut(invitation), timeoutSeconds * 1000L);
        }
        return invitation.id;
    }

    /** Invitees who have not answered in time; the inviter and they are told. */
    private static void timeOut(Invitation invitation) {
        List<String> late;
        synchronized (LOCK) {
            if (invitations.remove(invitation.id) == null) {
                return;
            }
            late = new ArrayList<>(invitation.pending);
        }
        List<String> told = new ArrayList<>(late);
        told.add(invitation.inviter);
        each(told, null, c -> {
            for (V2TIMSignalingListener l : c.signalingManager.listeners) {
                l.onInvitationTimeout(invitation.id, late);
            }
        });
    }

    /** An invitee accepts or rejects; the inviter and the other invitees are told. */
    static void answer(V2TIMManager client, String inviteID, String data, boolean accept, V2TIMCallback callback) {
        String me = loggedIn(client, callback);
        if (me == null) {
            return;
        }
        Invitation invitation;
        synchronized (LOCK) {
            invitation = invitations.get(inviteID);
            if (invitation == null) {
                fail(callback, ERR_SDK_SIGNALING_INVALID_INVITE_ID, "no such invitation");
                return;
            }
            if (!invitation.pending.remove(me)) {
                fail(callback, ERR_SDK_SIGNALING_NO_PERMISSION, "not a pending invitee");
                return;
            }
            if (invitation.pending.isEmpty()) {
                invitations.remove(inviteID);
            }
        }
        succeed(callback);
        List<String> told = new ArrayList<>(invitation.invitees);
        told.add(invitation.inviter);
        each(told, me, c -> {
            for (V2TIMSignalingListener l : c.signalingManager.listeners) {
                if (accept) {
                    l.onInviteeAccepted(inviteID, me, data);
                } else {
                    l.onInviteeRejected(inviteID, me, data);
                }
            }
        });
    }

    // ---- helpers

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Posts action for each instance logged in as one of users, except as the user except. */
    private static void each(Collection<String> users, String except, Consumer<V2TIMManager> action) {
        for (V2TIMManager c : clients) {
            String user = c.loginUser;
            if (user != null && users.contains(user) && !user.equals(except)) {
                post(() -> action.accept(c));
            }
        }
    }

    private static long nextId() {
        synchronized (LOCK) {
            return ++lastId;
        }
    }

    /** The user's profile, or a bare one for a user who never logged in (such as the backend). */
    private static V2TIMUserFullInfo profile(String userID) {
        synchronized (LOCK) {
            V2TIMUserFullInfo profile = profiles.get(userID);
            if (profile == null) {
                profile = new V2TIMUserFullInfo();
                profile.userID = userID;
            }
            return new V2TIMUserFullInfo(profile);
        }
    }

    private static V2TIMGroupMemberInfo memberInfo(String userID) {
        return new V2TIMGroupMemberInfo(profile(userID));
    }

    /** The user the client is logged in as; null, after failing the callback, when there is none. */
    private static String loggedIn(V2TIMManager client, V2TIMCallback callback) {
        String me = client.loginUser;
        if (me == null) {
            fail(callback, ERR_SDK_NOT_LOGGED_IN, "not logged in");
        }
        return me;
    }

    private static String loggedIn(V2TIMManager client, V2TIMValueCallback<?> callback) {
        String me = client.loginUser;
        if (me == null) {
            fail(callback, ERR_SDK_NOT_LOGGED_IN, "not logged in");
        }
        return me;
    }

    private static void succeed(V2TIMCallback callback) {
        if (callback != null) {
            post(callback::onSuccess);
        }
    }

    private static <T> void succeed(V2TIMValueCallback<T> callback, T value) {
        if (callback != null) {
            post(() -> callback.onSuccess(value));
        }
    }

    private static void fail(V2TIMCallback callback, int code, String desc) {
        if (callback != null) {
            post(() -> callback.onError(code, desc));
        }
    }

    private static void fail(V2TIMValueCallback<?> callback, int code, String desc) {
        if (callback != null) {
            post(() -> callback.onError(code, desc));
        }
    }
}
