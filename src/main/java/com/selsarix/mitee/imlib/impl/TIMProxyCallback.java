/*
 * Adapts a V2TIMCallback to the app's IIMActionCallback. Success is forwarded with the fixed
 * message "operate success" and null data, and failure with the SDK's code and description. A null
 * wrapped callback makes both methods no-ops.
 */
package com.selsarix.mitee.imlib.impl;

import com.selsarix.mitee.imlib.IIMService;
import com.tencent.imsdk.v2.V2TIMCallback;

public class TIMProxyCallback implements V2TIMCallback {

    private IIMService.IIMActionCallback mCallback;

    public TIMProxyCallback(IIMService.IIMActionCallback callback) {

        mCallback = callback;
    }

    @Override
    public void onSuccess() {
        if (this.mCallback != null) {
            this.mCallback.onSuccess("operate success",null);
        }
    }

    @Override
    public void onError(int code, String desc) {
        if (this.mCallback != null) {
            this.mCallback.onFailure(code, desc);
        }
    }
}
