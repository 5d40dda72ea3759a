// Stand-in for the Tencent IM SDK (V2TIM): signalling (invitations) of one SDK instance, carried
// by V2TIMCloud. timeout is in seconds; 0 means none. Invitations, like messages, reach only users
// who are logged in, so onlineUserOnly changes nothing.
package com.tencent.imsdk.v2;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class V2TIMSignalingManager {
    private final V2TIMManager client;
    final Set<V2TIMSignalingListener> listeners = new CopyOnWriteArraySet<>();

    V2TIMSignalingManager(V2TIMManager client) {
        this.client = client;
    }

    public void addSignalingListener(V2TIMSignalingListener listener) {
        listeners.add(listener);
    }

    public String invite(String invitee, String data, boolean onlineUserOnly, V2TIMOfflinePushInfo offlinePushInfo, int timeout, V2TIMCallback callback) {
        // offlinePushInfo is ignored, so no push reaches an offline invitee as it would through
        // the SDK.
        return V2TIMCloud.invite(client, null, invitee == null ? null : Collections.singletonList(invitee), data, timeout, callback);
    }

    public String inviteInGroup(String groupID, List<String> inviteeList, String data, boolean onlineUserOnly, int timeout, V2TIMCallback callback) {
        return V2TIMCloud.invite(client, groupID, inviteeList, data, timeout, callback);
    }

    public void accept(String inviteID, String data, V2TIMCallback callback) {
        V2TIMCloud.answer(client, inviteID, data, true, callback);
    }

    public void reject(String inviteID, String data, V2TIMCallback callback) {
        V2TIMCloud.answer(client, inviteID, data, false, callback);
    }
}
