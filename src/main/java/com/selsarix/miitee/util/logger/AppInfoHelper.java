/*
 * Reads this app's own package info from the package manager and never returns null.
 */
package com.selsarix.miitee.util.logger;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.selsarix.mitee.user.UserGlobal;

public class AppInfoHelper {
    /** This app's package info; an empty one while the app context is not set. */
    public static PackageInfo getPackageInfo() {
        Context context = UserGlobal.appContext;
        if (context != null) {
            try {
                return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        // Its versionCode is 0 and its versionName null, so callers get default values and no
        // crash.
        return new PackageInfo();
    }
}
