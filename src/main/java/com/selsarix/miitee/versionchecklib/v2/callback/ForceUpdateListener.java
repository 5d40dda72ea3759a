/*
 * Whenever it is set, UIActivity calls it on cancel in place of UpdateListener.onNegative.
 */
package com.selsarix.miitee.versionchecklib.v2.callback;

/**
 * A forced update was declined.
 */
public interface ForceUpdateListener {
    void onShouldForceUpdate();
}
