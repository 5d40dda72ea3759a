// Stand-in for the Tencent IM SDK (V2TIM): a group's profile.
package com.tencent.imsdk.v2;

public class V2TIMGroupInfo {
    String groupID;
    String groupType;
    String groupName;
    String faceUrl;
    String introduction;
    String owner;

    public V2TIMGroupInfo() {
    }

    /** A copy of other, so that no caller holds the cloud's own record. */
    V2TIMGroupInfo(V2TIMGroupInfo other) {
        groupID = other.groupID;
        groupType = other.groupType;
        groupName = other.groupName;
        faceUrl = other.faceUrl;
        introduction = other.introduction;
        owner = other.owner;
    }

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }

    /**
     * This stub offers no getter for the introduction set here, unlike the SDK's V2TIMGroupInfo,
     * which has getIntroduction.
     */
    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getOwner() {
        return owner;
    }
}
