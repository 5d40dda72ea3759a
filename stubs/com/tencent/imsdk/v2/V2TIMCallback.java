// Stand-in for the Tencent IM SDK (V2TIM), whose native library and cloud can't be had here.
package com.tencent.imsdk.v2;

public interface V2TIMCallback {
    void onSuccess();

    void onError(int code, String desc);
}
