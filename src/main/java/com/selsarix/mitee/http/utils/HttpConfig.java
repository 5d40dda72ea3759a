/*
 * Chooses between the release and beta backend bases by a name stored in private
 * SharedPreferences, which needs appContext set first. Every getter funnels into getCurrent, and
 * both switch methods funnel into switch2Config.
 */
package com.selsarix.mitee.http.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The backend environment, release or beta. The choice is kept in the app's preferences and takes
 * effect when the app starts again; without appContext it is release.
 */
public class HttpConfig {
    private static final String NAMESPACE = "mitee_config";
    private static final String ENTRY_KEY = "mitee_http_entry";

    public static Context appContext;

    /**
     * displayName is a label for showing to people; isRelease alone decides which Constant base
     * getBaseUrl returns.
     */
    public enum HttpEntry {
        release("正式环境", true),
        beta("测试环境", false);

        public final String displayName;
        private final boolean isRelease;

        HttpEntry(String displayName, boolean isRelease) {
            this.displayName = displayName;
            this.isRelease = isRelease;
        }

        public boolean isRelease() {
            return isRelease;
        }

        public String getBaseUrl() {
            return isRelease ? Constant.MITEE_BASE_URL : Constant.MITEE_BETA_URL;
        }
    }

    /**
     * Aliases of the enum constants; defaultEntry and betaEntry name the same two values.
     */
    public static final HttpEntry release = HttpEntry.release;
    public static final HttpEntry beta = HttpEntry.beta;
    public static final HttpEntry defaultEntry = release;
    public static final HttpEntry betaEntry = beta;

    public static HttpEntry getCurrent() {
        if (appContext == null) {
            return release;
        }
        // A missing key reads as "release", and any stored name other than "beta" also lands on
        // release, so an unknown value never fails.
        String name = prefs().getString(ENTRY_KEY, release.name());
        return beta.name().equals(name) ? beta : release;
    }

    /**
     * Stores the entry for the next start; false for null or when it could not be written.
     */
    public static boolean switch2Config(HttpEntry entry) {
        if (entry == null || appContext == null) {
            return false;
        }
        // commit() writes synchronously and returns whether the write reached storage, which
        // apply() would not report.
        return prefs().edit().putString(ENTRY_KEY, entry.name()).commit();
    }

    public static boolean switchEntry(HttpEntry entry) {
        return switch2Config(entry);
    }

    public static HttpEntry getInstance() {
        return getCurrent();
    }

    public static HttpEntry get() {
        return getCurrent();
    }

    public static HttpEntry getEnv() {
        return getCurrent();
    }

    public static HttpEntry getHttpEntry() {
        return getCurrent();
    }

    public static HttpEntry getCurrentEntry() {
        return getCurrent();
    }

    /**
     * Dereferences appContext, so callers check it for null first, as both users in this class do.
     */
    private static SharedPreferences prefs() {
        return appContext.getSharedPreferences(NAMESPACE, Context.MODE_PRIVATE);
    }
}
