/*
 * Bound service whose AIDL binder lets another process ask whether a meeting is running and start
 * joining one. A join request stores room, inviter and trace context on the binder, cancels any
 * pending delayed start, and then either launches the meeting activity at once or, if the device
 * is in standby, wakes it and starts five seconds later. When a meeting is already running, the
 * request is traced as a failed join instead of launched.
 */
package com.selsarix.mitee.tv;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import com.selsarix.miitee.tv.aidl.IMiiteeTVImService;
import com.selsarix.mitee.http.utils.ThreadUtils;
import com.selsarix.mitee.trace.MiteeTraceHelper;
import com.selsarix.mitee.tv.guard.MiteeTVGuardBinder;
import com.selsarix.mitee.user.UserGlobal;

public class MiiteeTVImService extends Service {
    /**
     * One binder per service instance, handed to every client from onBind.
     */
    private IMiiteeTVImService.Stub binder = new ImServiceBinder(this);

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    class ImServiceBinder extends IMiiteeTVImService.Stub {
        final MiiteeTVImService service;
        /**
         * Arguments of the latest request, kept so the delayed runnable can read them; a newer
         * request overwrites them.
         */
        String roomId;
        String inviter;
        String traceparent;

        ImServiceBinder(MiiteeTVImService service) {
            this.service = service;
        }

        /**
         * 开始会议
         */
        final void startMeeting(String roomId, String inviter, String traceparent) {
            Log.d("MiteeTV", "tv call startMeeting, isUserInMeeting=" + UserGlobal.isUserInMeeting);
            // A running meeting rejects the call: it records the received call and a failed join
            // with code -10086 instead of launching.
            if (UserGlobal.isUserInMeeting) {
                //正在会议中，直接返回
                MiteeTraceHelper.Companion.traceReceiveCall(traceparent);
                MiteeTraceHelper.Companion.traceJoinResult(false, -10086);
                return;
            }
            MiiteeTVImActivity.Companion.launch(service, roomId, inviter, traceparent, false);
        }

        @Override
        public boolean isInMeeting() {
            return UserGlobal.isUserInMeeting;
        }

        /**
         * 开始初始化IM登录及入会
         */
        @Override
        public void startImInitAndJoinMeeting(String roomId, String inviter, String traceparent) {
            Log.d("MiteeTV", "startImInitAndJoinMeeting, roomId=" + roomId + ", inviter=" + inviter + ", traceparent=" + traceparent + ", isInMeeting=" + UserGlobal.isUserInMeeting);
            //待机模式下延迟5s后执行
            this.roomId = roomId;
            this.inviter = inviter;
            this.traceparent = traceparent;
            // Cancels a delayed start still queued from an earlier request, so only the newest
            // request can fire.
            ThreadUtils.removeCallbacks(delayStartRunnable);
            boolean isStandbyMode = MiteeTVGuardBinder.Companion.isInStandbyMode();
            Log.d("MiteeTV", "isInStandbyMode=" + isStandbyMode);
            if (isStandbyMode) {
                MiteeTVGuardBinder.Companion.exitStandbyMode();
                // Gives the device 5000 ms to leave standby before joining; isUserInMeeting is
                // checked again when the runnable runs.
                ThreadUtils.postDelayed(5000L, delayStartRunnable);
            } else {
                startMeeting(roomId, inviter, traceparent);
            }
        }

        /**
         * A single shared runnable, so removeCallbacks can find and cancel it.
         */
        private Runnable delayStartRunnable = new DelayStartRunnable(this);

        class DelayStartRunnable implements Runnable {
            final ImServiceBinder owner;

            DelayStartRunnable(ImServiceBinder owner) {
                this.owner = owner;
            }

            @Override
            public void run() {
                Log.d("MiteeTV", "delayStartMeetingRunnable run, roomId=" + owner.roomId + ", inviter=" + owner.inviter);
                // Reads the owner's fields at run time, so it joins whichever room the latest
                // request stored.
                owner.startMeeting(owner.roomId, owner.inviter, owner.traceparent);
            }
        }

    }

}
