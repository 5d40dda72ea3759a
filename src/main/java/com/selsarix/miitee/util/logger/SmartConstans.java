/*
 * Gathers build, device and settings facts for logs and reports. BuildInfo is built again on every
 * call from AppInfoHelper's package info and the debuggable flag. PhoneInfo and BusinessInfo are
 * made once when the class loads and are shared.
 */
package com.selsarix.miitee.util.logger;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.selsarix.mitee.user.UserGlobal;

/**
 * Facts about this build and phone that logs and reports carry, and the business settings.
 */
public class SmartConstans {

    public static class BuildInfo {
        public int versionCode;
        public String displayVerName;
        public boolean debug;
        /** A release build: not debuggable. */
        public boolean publishMode;
        /**
         * Only this default is set here; getBuildInfo leaves it unchanged.
         */
        public String buildChannel = "official";
    }

    public static class PhoneInfo {
        /**
         * Build fields do not change while the process runs, so one shared instance stays correct.
         */
        public final String brand = Build.BRAND;
        public final String manufacturer = Build.MANUFACTURER;
        public final String model = Build.MODEL;
        public final String androidVersion = Build.VERSION.RELEASE;
    }

    public static class BusinessInfo {
        /** The WeChat open-platform app id: a setting, no key of a real account. */
        public final String APPID_WECHAT = "wx_miitee_app_id";
    }

    private static final PhoneInfo phoneInfo = new PhoneInfo();
    private static final BusinessInfo businessInfo = new BusinessInfo();

    /** Read from the installed package each time, so it is right once the app context is set. */
    public static BuildInfo getBuildInfo() {
        BuildInfo info = new BuildInfo();
        PackageInfo packageInfo = AppInfoHelper.getPackageInfo();
        // Both are 0 and null while the context is missing, because they come from the empty
        // PackageInfo.
        info.versionCode = packageInfo.versionCode;
        info.displayVerName = packageInfo.versionName;
        Context context = UserGlobal.appContext;
        // With no app context, debug is false, so publishMode reads true.
        info.debug = context != null
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        info.publishMode = !info.debug;
        return info;
    }

    public static PhoneInfo getPhoneInfo() {
        return phoneInfo;
    }

    public static BusinessInfo getBusinessInfo() {
        return businessInfo;
    }
}
