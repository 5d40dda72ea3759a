/*
 * Gives IIMService.IIMGroupStateListener a do-nothing implementation: each group and member
 * callback has an empty body. A caller can register an instance, or a subclass that overrides just
 * the events it cares about, through BaseImManagerImpl.addGroupStateListener.
 */
package com.selsarix.mitee.imlib.impl;

import com.selsarix.mitee.imlib.IIMService;
import com.tencent.imsdk.v2.V2TIMGroupChangeInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberChangeInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;

import java.util.List;
import java.util.Map;

/**
 * The class is not abstract, so it can be registered as-is as a listener that ignores every group
 * event. It can also be extended with anonymous overrides of single callbacks.
 */
public class SimpleIMGroupStateImpl implements IIMService.IIMGroupStateListener {
    @Override
    public void onGroupCreated(String groupId) {

    }

    @Override
    public void onGroupDismissed(String groupId, V2TIMGroupMemberInfo opUser) {

    }

    @Override
    public void onGroupRecycled(String groupId, V2TIMGroupMemberInfo opUser) {

    }

    @Override
    public void onGroupInfoChanged(String groupId, List<V2TIMGroupChangeInfo> changeInfos) {

    }

    /**
     * memberList can carry several members in one event, so an override should handle the whole
     * list rather than only its first entry.
     */
    @Override
    public void onMemberEnter(String groupId, List<V2TIMGroupMemberInfo> memberList) {

    }

    @Override
    public void onMemberLeave(String groupId, V2TIMGroupMemberInfo member) {

    }

    @Override
    public void onMemberInvited(String groupId, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList) {

    }

    @Override
    public void onMemberKicked(String groupId, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList) {

    }

    /**
     * Receives a list of change records; this default neither reads nor stores it.
     */
    @Override
    public void onMemberInfoChanged(String groupId, List<V2TIMGroupMemberChangeInfo> v2TIMGroupMemberChangeInfoList) {

    }

    @Override
    public void onGrantAdministrator(String groupId, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList) {

    }

    @Override
    public void onRevokeAdministrator(String groupId, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList) {

    }

    @Override
    public void onQuitFromGroup(String groupId) {

    }

    @Override
    public void onReceiveJoinApplication(String groupId, V2TIMGroupMemberInfo member, String opReason) {

    }

    @Override
    public void onApplicationProcessed(String groupId, V2TIMGroupMemberInfo opUser, boolean isAgreeJoin, String opReason) {

    }

    /**
     * The attribute map is passed in whole; this default keeps no reference to it.
     */
    @Override
    public void onGroupAttributeChanged(String groupId, Map<String, String> groupAttributeMap) {

    }

    /**
     * customData arrives as raw bytes; this default neither reads nor keeps them.
     */
    @Override
    public void onReceiveRESTCustomData(String groupId, byte[] customData) {

    }
}
