/*
 * Gives repository callbacks an empty onSuccess and an onFailed that only logs. The log singles
 * out an ApiException whose code equals the expired code given at construction.
 */
package com.selsarix.miitee.base;

import android.util.Log;

import com.selsarix.miitee.base.ex.ApiException;
import com.selsarix.miitee.repository.callback.RepositoryCallback;

/**
 * Repository callback that knows the server code meaning the account token has expired.
 *
 * @param <T> 返回数据类型
 */
public abstract class BaseRepositoryCallback<T> extends RepositoryCallback.Default<T> {

    private static final String TAG = "MiteeRepository";

    private final int expiredCode;

    public BaseRepositoryCallback(int expiredCode) {
        this.expiredCode = expiredCode;
    }

    @Override
    public void onSuccess(T data) {
    }

    @Override
    public void onFailed(Throwable e) {
        // With expiredCode 401, an ApiException of code 401 is logged as an expired token; code
        // 500, or any other Throwable, is logged as a failed request.
        if (e instanceof ApiException && ((ApiException) e).getCode() == expiredCode) {
            Log.w(TAG, "token expired, code=" + expiredCode);
        } else {
            Log.w(TAG, "request failed: " + e);
        }
    }
}
