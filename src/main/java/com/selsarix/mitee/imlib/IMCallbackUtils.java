/*
 * Logs each default callback result at debug level under the tag MiteeIM, the same tag ImManager
 * uses, so IM logs read as one stream.
 */
package com.selsarix.mitee.imlib;

import android.util.Log;

/**
 * The default handling of each IIMService.SendCallback result, for callbacks that leave one out:
 * the result is only logged.
 */
public final class IMCallbackUtils {
    private static final String TAG = "MiteeIM";

    private IMCallbackUtils() {
    }

    public static void dispatch(IIMService.SendCallback<?> callback, String msg, Object t) {
        // The callback's own toString identifies which callback produced the line.
        Log.d(TAG, callback + " onSuccess, msg=" + msg + ", t=" + t);
    }

    public static void dispatch(IIMService.SendCallback<?> callback, int code, String reason) {
        Log.d(TAG, callback + " onFailure, code=" + code + ", reason=" + reason);
    }

    public static void dispatch(IIMService.SendCallback<?> callback, String msg, Object t, int progress) {
        Log.d(TAG, callback + " onProgress, msg=" + msg + ", t=" + t + ", progress=" + progress);
    }
}
