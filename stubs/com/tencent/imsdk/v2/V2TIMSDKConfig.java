// Stand-in for the Tencent IM SDK (V2TIM), whose native library and cloud can't be had here.
package com.tencent.imsdk.v2;

public class V2TIMSDKConfig {
    /** The stand-in writes no log of its own, so the level has nothing to filter. */
    public void setLogLevel(int logLevel) {
    }
}
