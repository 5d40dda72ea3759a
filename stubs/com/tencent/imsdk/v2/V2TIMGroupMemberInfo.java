// Stand-in for the Tencent IM SDK (V2TIM): a group member as group events and messages name it.
package com.tencent.imsdk.v2;

import java.io.Serializable;

public class V2TIMGroupMemberInfo implements Serializable {
    private final String userID;
    private final String nickName;
    private final String faceUrl;

    V2TIMGroupMemberInfo(V2TIMUserInfo profile) {
        userID = profile.userID;
        nickName = profile.nickName;
        faceUrl = profile.faceUrl;
    }

    public String getUserID() {
        return userID;
    }

    public String getNickName() {
        return nickName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }
}
