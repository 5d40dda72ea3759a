// Stand-in for the Tencent IM SDK (V2TIM): a user's full profile, as setSelfInfo takes it and
// getUsersInfo returns it.
package com.tencent.imsdk.v2;

import java.util.HashMap;
import java.util.Map;

public class V2TIMUserFullInfo extends V2TIMUserInfo {
    Map<String, byte[]> customInfo;

    public V2TIMUserFullInfo() {
    }

    /** A copy of other, so that no caller holds the cloud's own record. */
    V2TIMUserFullInfo(V2TIMUserFullInfo other) {
        userID = other.userID;
        nickName = other.nickName;
        faceUrl = other.faceUrl;
        customInfo = other.customInfo == null ? null : new HashMap<>(other.customInfo);
    }

    public void setNickname(String nickName) {
        this.nickName = nickName;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }

    public void setCustomInfo(Map<String, byte[]> customInfo) {
        this.customInfo = customInfo;
    }

    public Map<String, byte[]> getCustomInfo() {
        return customInfo;
    }
}
