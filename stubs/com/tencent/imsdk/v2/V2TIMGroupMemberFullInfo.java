// Stand-in for the Tencent IM SDK (V2TIM): a group member with its role, as member lists give it.
package com.tencent.imsdk.v2;

public class V2TIMGroupMemberFullInfo extends V2TIMGroupMemberInfo {
    public static final int V2TIM_GROUP_MEMBER_ROLE_MEMBER = 200;
    public static final int V2TIM_GROUP_MEMBER_ROLE_OWNER = 400;

    private final int role;

    V2TIMGroupMemberFullInfo(V2TIMUserInfo profile, int role) {
        super(profile);
        this.role = role;
    }

    public int getRole() {
        return role;
    }
}
