// Stand-in for the Tencent TRTC SDK's implementation class: the one TRTCCloud instance.
package com.tencent.liteav.trtc.impl;

import android.content.Context;

import com.tencent.trtc.TRTCCloud;

public class TRTCCloudImpl extends TRTCCloud {
    private static TRTCCloudImpl sInstance;

    private TRTCCloudImpl() {
    }

    public static synchronized TRTCCloudImpl sharedInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TRTCCloudImpl();
        }
        return sInstance;
    }
}
