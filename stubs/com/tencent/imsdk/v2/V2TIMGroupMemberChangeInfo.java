// Stand-in for the Tencent IM SDK (V2TIM): a member-info change. Nothing in the app changes member
// info, so the stand-in never reports one.
package com.tencent.imsdk.v2;

public class V2TIMGroupMemberChangeInfo {
}
