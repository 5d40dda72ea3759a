// Stand-in for the Tencent IM SDK (V2TIM): group queries and profile changes of one SDK instance,
// answered by V2TIMCloud.
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMGroupManager {
    private final V2TIMManager client;

    V2TIMGroupManager(V2TIMManager client) {
        this.client = client;
    }

    /** Every member comes in the first page, whatever the filter and sequence asked for. */
    public void getGroupMemberList(String groupID, int filter, long nextSeq, V2TIMValueCallback<V2TIMGroupMemberInfoResult> callback) {
        V2TIMCloud.getGroupMemberList(client, groupID, callback);
    }

    public void getGroupsInfo(List<String> groupIDList, V2TIMValueCallback<List<V2TIMGroupInfoResult>> callback) {
        V2TIMCloud.getGroupsInfo(client, groupIDList, callback);
    }

    public void setGroupInfo(V2TIMGroupInfo info, V2TIMCallback callback) {
        V2TIMCloud.setGroupInfo(client, info, callback);
    }
}
