/*
 * UIActivity calls onPositive before the download starts, and calls onNegative on cancel only when
 * no ForceUpdateListener is set.
 */
package com.selsarix.miitee.versionchecklib.v2.callback;

/**
 * The user's answer in the version dialog.
 */
public interface UpdateListener {
    void onPositive();

    void onNegative();
}
