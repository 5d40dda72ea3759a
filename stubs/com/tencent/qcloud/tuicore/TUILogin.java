// Stand-in for Tencent's TUICore login entry (not served), over the V2TIM stand-in: the app logs
// in through V2TIMManager itself, so a user is logged in when the IM SDK says so.
package com.tencent.qcloud.tuicore;

import android.content.Context;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.imsdk.v2.V2TIMSDKListener;

public class TUILogin {
    public static boolean init(Context context, int sdkAppId, V2TIMSDKConfig config, V2TIMSDKListener listener) {
        if (listener != null) {
            V2TIMManager.getInstance().addIMSDKListener(listener);
        }
        return V2TIMManager.getInstance().initSDK(context, sdkAppId, config);
    }

    public static boolean isUserLogined() {
        return V2TIMManager.getInstance().getLoginStatus() == V2TIMManager.V2TIM_STATUS_LOGINED;
    }
}
