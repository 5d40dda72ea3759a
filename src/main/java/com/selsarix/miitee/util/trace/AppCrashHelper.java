/*
 * Installs a process-wide uncaught-exception handler that logs each crash to logcat, writes a
 * crash file through CrashLogManager, and then passes the throwable on to the handler that was the
 * default before. init prepares CrashLogManager's directory before installing the wrapper, because
 * writing a crash file depends on it. The wrapper also carries a CrashWatcher, whose watch method
 * counts crashes early in a launch in shared preferences; a delayed task resets that count after
 * 10 seconds. printException is a standalone formatter that any caller can use.
 */
package com.selsarix.miitee.util.trace;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.selsarix.mitee.http.utils.MiteeIOThread;
import com.selsarix.mitee.user.utils.SpUtil;

public class AppCrashHelper {

    private static final String TAG = "MiteeCrash";
    public static void init(Context context) {
        if (inited) {
            return;
        }
        inited = true;
        // Must run before the handler is installed, because addCrashLog builds file paths from the
        // directory resolved here.
        CrashLogManager.init(context);
        // The previous default handler is captured so that the platform's own crash handling still
        // runs after this wrapper.
        MyUncaughtExceptionHandler myUncaughtExceptionHandler = new MyUncaughtExceptionHandler(
                Thread.getDefaultUncaughtExceptionHandler());
        Thread.setDefaultUncaughtExceptionHandler(myUncaughtExceptionHandler);

        myUncaughtExceptionHandler.setWatcher(new CrashWatcher(context));
    }

    /**
     * Set on the first init, so later calls return early and the handler is never wrapped twice; a
     * second wrapper would log and write each crash twice.
     */
    private static boolean inited;

    /**
     * Returns silently when e or tag is null. If msg is null, the throwable's own message is used,
     * and nothing is used when that is empty. Example: msg null and message "boom" give
     * "Exception. msg: boom:" followed by one "\tat" line per frame. Only the direct cause's
     * frames are added; deeper causes are left out.
     */
    public static void printException(String tag, String msg, Throwable e) {
        if (e == null || tag == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("Exception. msg: ");
        if (msg != null) {
            sb.append(msg);
        } else if (!TextUtils.isEmpty(e.getMessage())) {
            sb.append(e.getMessage());
        }
        sb.append(":").append("\n");
        try {
            for (StackTraceElement element : e.getStackTrace()) {
                sb.append("\tat ").append(element).append("\n");
            }
        } catch (Exception ex) {
            // If walking the frames fails, the whole trace of e goes to stderr instead.
            e.printStackTrace();
        }
        if (e.getCause() != null) {
            if (e.getCause().getStackTrace() != null) {
                sb.append("\nCaused by:").append("\n");
                try {
                    for (StackTraceElement element : e.getCause().getStackTrace()) {
                        sb.append("\tat ").append(element).append("\n");
                    }
                } catch (Exception ex) {
                    e.printStackTrace();
                }
            }

        }
        Log.e(tag, sb.toString());
    }

    static class MyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

        /**
         * The handler that was the default before init; it receives every crash last.
         */
        private Thread.UncaughtExceptionHandler defaultHandler;
        private IWatcher watcher;

        public MyUncaughtExceptionHandler(Thread.UncaughtExceptionHandler defaultHandler) {
            this.defaultHandler = defaultHandler;
        }

        public void setWatcher(IWatcher watcher) {
            this.watcher = watcher;
        }

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            // The crash is logged and persisted before delegating, since the previous handler may
            // end the process.
            printException(AppCrashHelper.TAG, "uncaughtException", e);
            CrashLogManager.addCrashLog(e);
            defaultHandler.uncaughtException(t, e);
        }
    }

    /**
     * 监控崩溃情况
     */
    interface IWatcher {
        void watch(Thread t, Throwable e);
    }

    /**
     * Tracks launch crashes in the "launch_failed_times" preference, and stops counting once the
     * launch is marked normal.
     */
    static class CrashWatcher implements IWatcher {

        Context context;
        private static final String LAUNCH_FAILED_TIMES = "launch_failed_times";

        private static final int MAX_COUNT = 3;     //最大崩溃次数
        private static final int MAX_DURING = 10;     //单位秒，成功启动的时间
        private static boolean launchNormally = false;    //是否正常启动


        public CrashWatcher(Context context) {
            this.context = context;
            // Runs after 10000 ms on MiteeIOThread. It resets the stored count to 0 and marks the
            // launch as normal.
            MiteeIOThread.execute(10000L, new Runnable() {
                @Override
                public void run() {
                    SpUtil.putInt(context, LAUNCH_FAILED_TIMES, 0);

                    launchNormally = true;
                    Log.d(TAG, "start normally.");
                }
            });  //10s内没有闪退，表示选择成功启动；
        }

        @Override
        public void watch(Thread t, Throwable e) {
            if (launchNormally) {  //是否是已经成功启动
                return;
            }
            // Example: a stored 1 becomes 2, which is below 3, so 2 is saved. A stored 2 becomes
            // 3, which reaches MAX_COUNT, so only the log is written and the stored value stays at
            // 2.
            int count = SpUtil.getInt(context, LAUNCH_FAILED_TIMES, 0);
            Log.e(TAG, "previously crash count : " + count + ", max=" + MAX_COUNT);
            count++;
            if (count>=MAX_COUNT){
                Log.e(TAG, "crash too many times, clear cache now!!!!");

            }else{
                SpUtil.putInt(context, LAUNCH_FAILED_TIMES, count);
                Log.e(TAG, "save crash time : " + count);
            }
        }
    }
}
