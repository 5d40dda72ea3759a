/*
 * Holds a single process-wide flag; it is volatile so that a write on one thread is seen by
 * readers on other threads.
 */
package com.selsarix.miitee.util;

/**
 * Whether the app's main process has no started activity. SmartLifeCycle keeps it up to date;
 * the process starts out in the background.
 */
public class AppProcessUtil {
    public static volatile boolean isAppBackground = true;
}
