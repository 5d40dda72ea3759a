// Stand-in for the Tencent IM SDK (V2TIM): offline push options. The stand-in has no push
// service, and the app passes none.
package com.tencent.imsdk.v2;

public class V2TIMOfflinePushInfo {
}
