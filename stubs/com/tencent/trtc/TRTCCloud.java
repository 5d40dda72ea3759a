// Stand-in for the Tencent TRTC SDK's cloud, whose native media engine and servers can't be had
// here. It keeps the room and audio state the app sets and answers with the SDK's callbacks,
// posted on the main looper as the SDK does: enterRoom then onEnterRoom, exitRoom then onExitRoom,
// volume reports while in a room, and a speed-test result. No media flows, so no remote user
// ever enters and the local volume is always 0.
package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.liteav.trtc.impl.TRTCCloudImpl;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;

public class TRTCCloud {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TRTCCloudListener listener;
    private TRTCCloudDef.TRTCParams room;
    private boolean localAudio;
    private int volumeInterval;
    private int playoutVolume = 100;

    private final Runnable volumeReport = new Runnable() {
        @Override
        public void run() {
            if (room == null || volumeInterval <= 0) {
                return;
            }
            ArrayList<TRTCCloudDef.TRTCVolumeInfo> volumes = new ArrayList<>();
            if (localAudio) {
                // The local user is reported with an empty userId; nothing is captured here.
                TRTCCloudDef.TRTCVolumeInfo local = new TRTCCloudDef.TRTCVolumeInfo();
                local.userId = "";
                volumes.add(local);
            }
            TRTCCloudListener l = listener;
            if (l != null) {
                l.onUserVoiceVolume(volumes, 0);
            }
            mainHandler.postDelayed(this, volumeInterval);
        }
    };

    protected TRTCCloud() {
    }

    public static TRTCCloud sharedInstance(Context context) {
        return TRTCCloudImpl.sharedInstance(context);
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        final long start = SystemClock.elapsedRealtime();
        room = params;
        mainHandler.post(() -> {
            TRTCCloudListener l = listener;
            if (l != null) {
                // A positive result is the time the entry took, in milliseconds.
                l.onEnterRoom(Math.max(1, SystemClock.elapsedRealtime() - start));
            }
        });
        restartVolumeReport();
    }

    public void exitRoom() {
        if (room == null) {
            return;
        }
        room = null;
        mainHandler.removeCallbacks(volumeReport);
        mainHandler.post(() -> {
            TRTCCloudListener l = listener;
            if (l != null) {
                // Reason 0: the user left by calling exitRoom.
                l.onExitRoom(0);
            }
        });
    }

    public void startLocalAudio(int quality) {
        localAudio = true;
    }

    public void stopLocalAudio() {
        localAudio = false;
    }

    /**
     * Ignored in this stub; in the SDK, muting stops sending the local audio while capture goes
     * on.
     */
    public void muteLocalAudio(boolean mute) {
    }

    /**
     * Ignored in this stub; the SDK stops playing every remote user's audio.
     */
    public void muteAllRemoteAudio(boolean mute) {
    }

    /** 0-100, 100 at first. */
    public void setAudioPlayoutVolume(int volume) {
        playoutVolume = volume;
    }

    public int getAudioPlayoutVolume() {
        return playoutVolume;
    }

    /**
     * Ignored in this stub, unlike the SDK, which switches playback between speaker and earpiece.
     */
    public void setAudioRoute(int route) {
    }

    public void enableAudioVolumeEvaluation(int intervalMs) {
        volumeInterval = intervalMs;
        restartVolumeReport();
    }

    private void restartVolumeReport() {
        mainHandler.removeCallbacks(volumeReport);
        if (room != null && volumeInterval > 0) {
            mainHandler.postDelayed(volumeReport, volumeInterval);
        }
    }

    /**
     * Draws nothing in this stub; the SDK renders the user's video into the given view.
     */
    public void startRemoteView(String userId, int streamType, TXCloudVideoView view) {
    }

    public void stopRemoteView(String userId, int streamType) {
    }

    public void setRemoteRenderParams(String userId, int streamType, TRTCCloudDef.TRTCRenderParams params) {
    }

    public void setRemoteViewFillMode(String userId, int mode) {
    }

    private final Runnable speedTestResult = new Runnable() {
        @Override
        public void run() {
            TRTCCloudListener l = listener;
            if (l != null) {
                // There is no TRTC access server to measure against.
                TRTCCloudDef.TRTCSpeedTestResult result = new TRTCCloudDef.TRTCSpeedTestResult();
                result.success = false;
                result.errMsg = "no TRTC speed-test server is reachable";
                l.onSpeedTestResult(result);
            }
        }
    };

    public void startSpeedTest(TRTCCloudDef.TRTCSpeedTestParams params) {
        mainHandler.removeCallbacks(speedTestResult);
        mainHandler.post(speedTestResult);
    }

    public void stopSpeedTest() {
        mainHandler.removeCallbacks(speedTestResult);
    }

    public String callExperimentalAPI(String jsonStr) {
        return null;
    }
}
