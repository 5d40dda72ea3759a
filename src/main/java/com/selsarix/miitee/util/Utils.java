/*
 * Derives a device id from hardware build strings, hashed into a UUID so the result has a fixed
 * format whatever the strings' length.
 */
package com.selsarix.miitee.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.selsarix.mitee.user.UserGlobal;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class Utils {
    /**
     * A stable id for this device, needing no permission: a UUID made from its build properties
     * and, once the app context is set, its ANDROID_ID.
     */
    public static String getUniquePsuedoID() {
        // nameUUIDFromBytes is deterministic, so the same strings always give the same id; a call
        // made before the app context is set gives a different id than a call made after.
        String props = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE
                + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
        Context context = UserGlobal.appContext;
        if (context != null) {
            props += Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return UUID.nameUUIDFromBytes(props.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
