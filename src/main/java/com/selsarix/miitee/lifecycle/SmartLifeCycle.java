/*
 * Measures how long the app stays in the foreground and reports each session's length as a payload
 * event. Foreground signals (process ON_START, or a non-empty OpLifeCycleEvent) keep the earliest
 * start uptime and cancel any pending report. Background signals (ON_STOP with no resumed activity
 * in another process, or an empty event while AppProcessUtil.isAppBackground is set) schedule a
 * check 1.5 seconds later on MiteeIOThread. That check reads both conditions again, and only if
 * they still hold does it clear startTimeRecord to -1 and submit the elapsed time.
 */
package com.selsarix.miitee.lifecycle;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.selsarix.miitee.log.log.PayloadEvent;
import com.selsarix.miitee.util.AppProcessUtil;
import com.selsarix.mitee.http.utils.MiteeIOThread;
import com.selsarix.runtime.OpLifeCycleEvent;
import com.selsarix.runtime.SmartRuntime;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Smart设备生命周期管理
 */
public class SmartLifeCycle {

    final String TAG = "SmartLifecycle";

    /**
     * 最近一次切到前台的时间（uptime），-1表示未记录
     */
    long startTimeRecord = -1;
    Context appContext;
    // 是否默认进程
    boolean isDefaultProcess;

    /**
     * All three limits are in milliseconds: one minute, an 11 second floor below which a session
     * is dropped, and a cap of 990 minutes.
     */
    private static final long ONE_MIN = 60 * 1000;
    private static final long MIN_USE_TIME_LIMIT = 11 * 1000;
    private static final long MAX_USE_TIME_THRESHOLD = 990 * 60 * 1000;

    /**
     * The process observer is added in every process, but onOpLifeCycle is reached only in the
     * default process, because only there is this object registered with EventBus.
     */
    public SmartLifeCycle(Application appContext, boolean isDefaultProcess) {
        this.appContext = appContext;
        this.isDefaultProcess = isDefaultProcess;
        //APP维度生命周期监听
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new ApplicationObserver());
        if (isDefaultProcess) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 通过应用程序进程切换到前台\后台判断使用时长
     * 存在问题：应用程序进程已切换到后台，但本端应用其他程序仍然在前台（收不到状态变更通知）
     * 兼容处理：延迟1.5S执行判断，若符合使用时长条件，则数据提报
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onOpLifeCycle(OpLifeCycleEvent event) {
        Log.d(TAG, "onOpLifeCycle : " + event);
        if (event == null) {
            return;
        }
        // An empty event is acted on only if the main process is already in the background; a
        // non-empty one counts as foreground and starts or continues timing.
        if (event.isEmpty) {
            if (AppProcessUtil.isAppBackground) {
                Log.d(TAG, "*******************  op and main is empty...");
                recordUsageTime();  // 先提交数据
                stopConnectHistory(); // 后断开连接
            }
        } else {
            recordStartTime();
            startConnectHistory();
        }
    }

    /**
     * APP生命周期前后台监听
     */
    private class ApplicationObserver implements LifecycleObserver {
        /* *
         * 在前台时触发
         * */
        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        private void onAppForeground() {
            // Logged before the flag is cleared, so it shows the previous state.
            Log.w(TAG, "[LifecycleChecker]: app moved to foreground, before is background="
                    + AppProcessUtil.isAppBackground);
            AppProcessUtil.isAppBackground = false;
            recordStartTime();
            startConnectHistory();
        }

        /* *
         * APP切后台时会触发
         * */
        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        private void onAppBackground() {
            AppProcessUtil.isAppBackground = true;
            Log.w(TAG, "[LifecycleChecker]: app moved to background");
            // When another process still has a resumed activity, no check is scheduled and
            // startTimeRecord stays set, so the session keeps running.
            boolean isOpResumed = SmartRuntime.hasNotMainProcessResumedActivity();
            Log.d(TAG, "isOpResumed : " + isOpResumed);
            if (!isOpResumed) {
                // 没有其他进程的Activity在前台时，提交数据
                recordUsageTime();
                stopConnectHistory();
            }
        }
    }


    private AtomicBoolean isConnectHistoryRunning = new AtomicBoolean(false);

    private void startConnectHistory() {
    }

    private void stopConnectHistory() {
    }


    // 延迟触发提交数据时长方法，若当中暂时切换到其他Activity后又切回当前Activity，则可以防止数据上报
    private final long DELAY = 1500;

    private void recordStartTime() {
        // Cancelling first means a return within DELAY drops the pending report, and because
        // startTimeRecord is still set, the session resumes from its original start.
        MiteeIOThread.removeTask(recordUsageTimeRunnable);
        // Repeated foreground events keep the earliest start; only a completed background check clears it.
        if (startTimeRecord < 0) {
            startTimeRecord = SystemClock.uptimeMillis();
            Log.d(TAG, "***************  record startTimeRecord : "
                    + startTimeRecord + ", rTimestamp=" + System.currentTimeMillis());
        }
    }

    private void recordUsageTime() {
        // Removing before scheduling makes repeated background signals restart the 1.5 second
        // wait.
        MiteeIOThread.removeTask(recordUsageTimeRunnable);
        MiteeIOThread.execute(DELAY, recordUsageTimeRunnable);
    }


    private Runnable recordUsageTimeRunnable = new Runnable() {
        @Override
        public void run() {
            boolean isOpResumed = SmartRuntime.hasNotMainProcessResumedActivity();
            // Both conditions are read again when the check runs, because the main process may not
            // be told of state changes in the other process.
            boolean isBackground = !isOpResumed && AppProcessUtil.isAppBackground;
            Log.d(TAG, "check is background : isOpResumed=" + isOpResumed
                    + ", main.isBackground=" + AppProcessUtil.isAppBackground
            );
            if (isBackground) { // 兼容问题，这里来二次判断（主Activity不在前台，收不到主进程中与Op的某些状态变更回调，但此时Op不一定在后台）
                // 未记录开始时间（已提交过）时不再计算
                if (startTimeRecord < 0) {
                    return;
                }
                // DELAY is subtracted because the check runs that long after the background
                // signal; for example, a start of 100000 and a run at 190000 give 190000 - 100000
                // - 1500 = 88500 ms.
                long recordUsageTime = SystemClock.uptimeMillis()
                        - startTimeRecord - DELAY;
                Log.d(TAG, "*******************  recordUsageTime : " + recordUsageTime);
                // 11s内的使用时长忽略
                if (recordUsageTime < MIN_USE_TIME_LIMIT) {
                    startTimeRecord = -1;
                    Log.d(TAG, "use time less than " + MIN_USE_TIME_LIMIT + "ms, not record!");
                    return;
                }
                // Cleared before submitting, so a later check with no new start returns early
                // instead of reporting the same session twice.
                startTimeRecord = -1;
                Map<String, String> map = new HashMap<>();
                // 提交使用时长(分钟为单位，后台线程提交)
                if (recordUsageTime <= 0) {
                    map.put("use_time", "0");
                } else if (recordUsageTime >= MAX_USE_TIME_THRESHOLD) {
                    map.put("use_time", "≥990"); // 单次最大时长990分钟
                } else if (recordUsageTime >= ONE_MIN) {
                    // Integer division truncates, so 88500 ms becomes "1".
                    map.put("use_time", String.valueOf(recordUsageTime / ONE_MIN));
                } else {
                    // Under a minute, the value is one decimal of a minute: 30000 ms gives 0.5,
                    // and the decimal separator follows the default locale.
                    map.put("use_time", String.format("%.1f", (recordUsageTime / (ONE_MIN * 1.0f))));
                }
                PayloadEvent.submit("smartscreen.usage_time", "share_screen_app_launch_time",
                        map);
            }
        }
    };


}
