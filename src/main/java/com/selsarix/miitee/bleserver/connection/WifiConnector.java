/*
 * Uses the older WifiManager calls to turn Wi-Fi on if needed, add a network for the SSID that was
 * sent and switch to it, or to drop the current connection.
 */
package com.selsarix.miitee.bleserver.connection;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

/**
 * Joins the Wi-Fi network the phone sent over BLE, when no guard does it for the app.
 */
@SuppressWarnings("deprecation")
class WifiConnector {
    private static final String TAG = "MiteeBLE";

    static void disconnect(Context context) {
        wifi(context).disconnect();
    }

    /**
     * WEP for a capabilities text naming it, WPA with a password, else an open network.
     */
    static boolean connect(Context context, String ssid, String password, String capabilities) {
        WifiManager manager = wifi(context);
        if (!manager.isWifiEnabled()) {
            manager.setWifiEnabled(true);
        }
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration expects the SSID and text keys in double quotes, so MyNet becomes
        // "MyNet".
        config.SSID = "\"" + ssid + "\"";
        // A null capabilities text is never treated as WEP; with a WEP text, the password goes in
        // as key 0 whatever it is, even when empty.
        if (capabilities != null && capabilities.contains("WEP")) {
            config.wepKeys[0] = "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (!TextUtils.isEmpty(password)) {
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        int id = manager.addNetwork(config);
        // addNetwork returns -1 on failure, and the && chain stops at the first false, so a failed
        // enableNetwork skips reconnect.
        boolean enabled = id != -1 && manager.enableNetwork(id, true) && manager.reconnect();
        Log.d(TAG, "connect " + ssid + ", network id " + id + ", enabled " + enabled);
        return enabled;
    }

    private static WifiManager wifi(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }
}
