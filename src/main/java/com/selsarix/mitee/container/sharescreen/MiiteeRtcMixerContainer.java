/*
 * Plays a remote shared screen inside a fragment, using a mixer that can switch between a TRTC
 * player and a WebRTC player. It also overlays status widgets and reports session and quality
 * data. onCreate builds the RemoteViewManager over the TRTC cloud and hands it to MixerHandlers.
 * onCreateView gathers device details and stacks the mixer's video view under the overlays. Each
 * share-screen preview change copies the peer's identifiers and restarts the reporter, and hiding,
 * showing or destroying the fragment stops or starts it. TRTC statistics or mixer statistics feed
 * the quality indicator, depending on which player type the mixer last set.
 */
package com.selsarix.mitee.container.sharescreen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.selsarix.mitee.AppConfig;
import com.selsarix.mitee.R;
import com.selsarix.mitee.http.ApiFactory;
import com.selsarix.mitee.http.HttpConfig2;
import com.selsarix.mitee.http.method.ReportApi2;
import com.selsarix.mitee.http.utils.ThreadUtils2;
import com.selsarix.mitee.imlib.IIMService;
import com.selsarix.mitee.imlib.IMCallbackUtils;
import com.selsarix.mitee.imlib.IMiteeMsg;
import com.selsarix.mitee.imlib.manager.ImManager;
import com.selsarix.mitee.user.UserManager;
import com.selsarix.miitee.mixer.MixerHandlers;
import com.selsarix.miitee.mixer.Reporter;
import com.selsarix.miitee.mixer.RtcMixerService;
import com.selsarix.miitee.mixer.player.RtcPlayer;
import com.selsarix.miitee.util.UI;
import com.selsarix.mitee.container.BaseTRTCStreamContainer;
import com.selsarix.mitee.cos.data.FileCategory;
import com.selsarix.mitee.cos.data.FilePreviewData;
import com.selsarix.mitee.http.data.room.share.ShareScreenMediaState;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMUserInfo;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCStatistics;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.webrtc.PeerConnection;

/**
 * Serves as the RtcMixerService passed to MixerHandlers in onCreate. It is also the send callback
 * for its own outgoing IM messages, and an IM listener that is registered only between onResume
 * and onPause.
 */
public class MiiteeRtcMixerContainer extends BaseTRTCStreamContainer implements RtcMixerService, IIMService.SendCallback, IIMService.ImMessageListener {
    /**
     * Created lazily the first time reportCallback sends a payload, and reused after that.
     */
    private ReportApi2 reportApi;

    /**
     * Static, so every instance posts its view work to the same main-thread handler, whichever
     * thread the callback arrived on.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Null means idle. The mixer sets it through setPlayerType; it chooses which statistics path
     * updates the indicator and whether the WebRTC icon shows.
     */
    private PLAYER_TYPE playerType;

    /**
     * These peer and media identifiers are copied from the preview in onPreviewChanged, then used
     * by the reporter, by the listeners and to match quality entries to the peer.
     */
    private String localUid;
    private String peerImUid;
    private String peerWebrtcId;
    private String peerUserId;
    private String mediaId;
    private int streamId;
    private String peerProfile;

    /**
     * Built in onCreateView and dereferenced by startReport, so reporting can only start after the
     * view has been created.
     */
    private Reporter.DeviceInfo reportInfo;

    private MixerHandlers mixerCore;
    /**
     * Every read and write of this list holds the list's own monitor, because IM and lifecycle
     * callbacks can reach it from different threads.
     */
    private List<ReporterListener> listeners = new ArrayList<>();
    private Reporter reporter;
    private QualityIndicator qualityIndicator = null;
    private RemoteViewManager viewManager;
    private FrameLayout rootLayout;
    private String currentMediaUri = null;
    private TextView stateText;
    private TextView pausedView;
    private ImageView webrtcIcon;
    private ShareScreenReportHelper reportHelper;
    /**
     * Counts consecutive TRTC samples whose frame rate is at or below frameRateThreshold; it rises
     * to at most 3 and drops to 0 on any faster sample.
     */
    private int lowFrameRateCount = 0;
    private int frameRateThreshold = 8;

    @Override
    public void sendMessage(String userId, String message) {
        // Sends the text as an IM text message; the delivery result comes back through onSuccess,
        // onFailure or onProgress below.
        IMiteeMsg iMiteeMsg = IMiteeMsg.imTxt(message);
        ImManager.getInstance().sendMessage(iMiteeMsg, userId, this);
    }

    @Override
    public void onMessageReceived(String uid, V2TIMUserInfo v2TIMUserInfo, String message) {
        // Passes the sender id taken from v2TIMUserInfo, not the uid argument, to each registered
        // listener.
        synchronized (this.listeners) {
            for (ReporterListener listener : this.listeners) {
                listener.onMessage(v2TIMUserInfo.getUserID(), message);
            }
        }
    }

    @Override
    public void onCustomMessageReceived(String uid, V2TIMUserInfo v2TIMUserInfo, byte[] data) {
    }

    @Override
    public void onGroupMessageReceived(String uid, String groupId, V2TIMGroupMemberInfo memberInfo, String message) {
    }

    @Override
    public void onGroupCustomMessageReceived(String uid, String groupId, V2TIMGroupMemberInfo memberInfo, byte[] data) {
    }

    @SuppressLint("SetTextI18n")
    private void showPausedView() {
        // Posted to the main thread because onPreviewChanged and onStreamAdded may run elsewhere.
        // The overlay is built once and reused, and its text is rebuilt on each call from the
        // current preview's nickname.
        mainHandler.post(() -> {
            if (this.pausedView == null) {
                this.pausedView = new TextView(requireContext());
                this.pausedView.setTextColor(Color.WHITE);
                this.pausedView.setTextSize(21);
                this.pausedView.setGravity(Gravity.CENTER);
                this.pausedView.setBackgroundColor(Color.BLACK);
            }
            FilePreviewData previewData = getPreviewData();
            if (previewData != null && !TextUtils.isEmpty(previewData.getNickname())) {
                this.pausedView.setText(previewData.getNickname() + requireContext().getString(R.string.rtc_paused_state_tips));
            } else {
                this.pausedView.setText(requireContext().getString(R.string.rtc_paused_state_tips_unknown_user));
            }
            // The parent check stops repeated show calls from adding the same view twice; the
            // overlay is added last, so it covers the video and every other overlay.
            if (pausedView.getParent() == null)
                rootLayout.addView(this.pausedView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    Gravity.CENTER
                ));
        });
    }

    private void hidePausedView() {
        // Only detaches the overlay; the field keeps it so the next showPausedView can reuse it.
        mainHandler.post(() -> {
            if (pausedView != null && pausedView.getParent() != null) {
                rootLayout.removeView(pausedView);
            }
        });
    }

    @Override
    public void setPlayerType(PLAYER_TYPE playerType) {
        this.playerType = playerType;
        // The empty string clears any earlier debug text while the state label and icon are
        // redrawn.
        refreshStatus("");
    }

    private void startReport() {
        // Sends leave for any previous reporter first, so only one reporter is ever joined;
        // listeners then get the new reporter with the current peer ids.
        Log.d("MiteeRtcMixerContainer", "start");
        if (reporter != null) {
            reporter.reportLeave();
        }
        // The reporter takes the role "receiver" and sends its payloads through reportCallback;
        // reportInfo must already exist.
        reporter = new Reporter(reportInfo, mediaId, localUid, reportInfo.platform, "receiver", reportCallback);
        this.reporter.reportJoin();
        synchronized (listeners) {
            for (ReporterListener listener : listeners) {
                listener.onReportDetail(reporter, peerImUid, peerWebrtcId, peerUserId, streamId, peerProfile);
            }
        }
        // The periodic report loop starts only while the fragment is added and after
        // onPreviewChanged has created the helper.
        if (this.isAdded() && this.reportHelper != null) this.reportHelper.startReportLoop();
    }

    private void stopReport() {
        // Listeners get the final reporter before it sends leave and is cleared. If no reporter
        // was started, they receive null.
        Log.d("MiteeRtcMixerContainer", "stop");
        if (this.reportHelper != null) this.reportHelper.stopReportLoop();
        synchronized (listeners) {
            for (ReporterListener listener : listeners) {
                listener.onReport(reporter, peerImUid, peerWebrtcId);
            }
        }
        if (reporter != null) {
            reporter.reportLeave();
        }
        reporter = null;
    }

    @Override
    public void setListener(ReporterListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    @Override
    public void removeListener(ReporterListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }


    private List<PeerConnection.IceServer> createIceServers() {
        // The mixer is given one public STUN server and no TURN servers.
        List<PeerConnection.IceServer> iceServers = new ArrayList<>();
        iceServers.add(PeerConnection.IceServer.builder("stun:stun.l.google.com:19302").createIceServer());
        return iceServers;
    }

    @Override
    public void release() {
        // Clears the player type, which hides the WebRTC icon and shows IDLE in debug builds.
        this.playerType = null;
        this.refreshStatus("");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("MiteeRtcMixerContainer", "~~~onCreate");
        // viewManager has to exist before MixerHandlers, which takes it; onCreateView later adds
        // mixerCore's view, so this must run first.
        viewManager = new RemoteViewManager(getContext(), getTrtcCloud());
        mixerCore = new MixerHandlers(getContext(), viewManager, this, createIceServers());
    }

    /**
     * Each payload is serialized with toString and posted as a text/json body. requireActivity
     * throws if the fragment is detached at send time.
     */
    private final Reporter.PayloadSender reportCallback = new Reporter.PayloadSender() {
        @Override
        public void send(Reporter.Payload payload) {
            if (reportApi == null) reportApi = ApiFactory.createApi(HttpConfig2.config);
            RequestBody requestBody = RequestBody.create(MediaType.get("text/json"),
                payload.toString());
            UI.INSTANCE.launch(requireActivity(), (coroutineScope, continuation) -> {
                    // Runs inside the coroutine launched for the activity; the response is only
                    // logged, and the block returns UI.INSTANCE as its result.
                    ResponseBody resp = reportApi.report(requestBody);
                    Log.d("MiteeRtcMixerContainer", Thread.currentThread().getName() + " >>>>resp = " + JSON.toJSONString(resp));
                    return UI.INSTANCE;
                }
            );
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Device details are collected each time the view is created, before any reporter can use
        // them.
        localUid = UserManager.getInstance().uid;
        reportInfo = new Reporter.DeviceInfo();
        try {
            // If the package lookup fails, the app version falls back to "unknown" instead of
            // leaving it null.
            PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), PackageManager.GET_ACTIVITIES);// 获取包管理信息
            reportInfo.appVersion = packageInfo.versionName;
        } catch (Exception e) {
            reportInfo.appVersion = "unknown";
        }
        // startReport passes this same platform value to the Reporter as a separate argument.
        reportInfo.platform = 9;
        reportInfo.os = "Android" + Build.VERSION.RELEASE;
        reportInfo.model = Build.MODEL;
        // Joins frequency and core count with "x", then the CPU name and vendor with "~"; with 8
        // processors that reads "<freq>x8 <name>~<vendor>".
        reportInfo.cpuModel = HardwareInfo.getCpuFrequency() + "x" + Runtime.getRuntime().availableProcessors() + " " + HardwareInfo.getCpuModelName() + "~" + HardwareInfo.getCpuVendor();
        reportInfo.ram = String.valueOf(HardwareInfo.getTotalRam() / 1024);
        rootLayout = new FrameLayout(getContext());
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ));
        // Children drawn later sit on top: video first, then the WebRTC icon at bottom-right,
        // debug text at bottom-left and the quality indicator at top-centre.
        rootLayout.addView(this.mixerCore.getView());

        webrtcIcon = new ImageView(getContext());
        webrtcIcon.setImageResource(R.drawable.mixer_webrtc);
        webrtcIcon.setVisibility(View.GONE);

        rootLayout.addView(
            webrtcIcon,
            new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.RIGHT | Gravity.BOTTOM
            )
        );

        this.stateText = new TextView(getContext());
        stateText.setTextSize(24);
        stateText.setTextColor(Color.RED);
        rootLayout.addView(
            stateText,
            new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.LEFT | Gravity.BOTTOM
            )
        );
        this.qualityIndicator = new QualityIndicator(getContext());
        rootLayout.addView(
            this.qualityIndicator.getView(),
            new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL
            )
        );
        // Applies whatever player type is already set to the newly created label and icon.
        this.refreshStatus("");
        return rootLayout;
    }

    @Override
    public void onDestroy() {
        Log.d("MiteeRtcMixerContainer", "~~~onDestroy");
        // The leave report goes out and the report loop stops before the mixer is torn down.
        stopReport();
        mixerCore.destroy();
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d("MiteeRtcMixerContainer", "~~~onHiddenChanged = " + hidden);
        // Hiding ends reporting. Showing again starts a fresh reporter with the last peer ids,
        // sending join again.
        if (hidden) {
            stopReport();
        } else {
            startReport();
        }
    }

    @Override
    public void onNetworkQuality(@Nullable TRTCCloudDef.TRTCQuality trtcQuality, @Nullable ArrayList<TRTCCloudDef.TRTCQuality> arrayList) {
        super.onNetworkQuality(trtcQuality, arrayList);
        // Used only in TRTC mode. The local quality is paired with the first remote entry whose
        // userId equals peerUserId; if no peer is known yet, nothing updates.
        if (playerType == PLAYER_TYPE.TRTC && arrayList != null && trtcQuality != null) {
            if (!isAdded()) {
                Log.d("MiteeRtcMixerContainer", " Fragment " + "ShareScreenContainer not attached to window.");
                return;
            }
            for (TRTCCloudDef.TRTCQuality remoteQuality : arrayList) {
                if (!TextUtils.isEmpty(peerUserId) && remoteQuality.userId.equals(peerUserId)) {
                    qualityIndicator.update(trtcQuality.quality, remoteQuality.quality);
                    break;
                }
            }
        }
    }

    @Override
    public void onPause() {
        // With the listener removed, IM messages that arrive while paused never reach the
        // ReporterListeners.
        ImManager.getInstance().removeListener(this);
        super.onPause();
        Log.d("MiteeRtcMixerContainer", "~~~onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("MiteeRtcMixerContainer", "~~~onResume");
        ImManager.getInstance().addListener(this);
    }

    @Override
    public void onStatistics(@Nullable TRTCStatistics trtcStatistics) {
        // Frame-rate tracking needs preview data, because findRemoteStatistics matches on its user
        // and stream ids.
        if (trtcStatistics == null || getPreviewData() == null) return;
        if (playerType == PLAYER_TYPE.TRTC) {
            TRTCStatistics.TRTCRemoteStatistics remoteStatistics = findRemoteStatistics(trtcStatistics);
            Log.d("MiteeRtcMixerContainer", new StringBuilder()
                .append("trtc onStatistics statistics.appCpu:").append(trtcStatistics.appCpu)
                .append(" downLoss:").append(trtcStatistics.downLoss)
                .append(" upLoss:").append(trtcStatistics.upLoss)
                .append(" gatewayRtt:").append(trtcStatistics.gatewayRtt)
                .append(" receiveBytes:").append(trtcStatistics.receiveBytes)
                .append(" rtt:").append(trtcStatistics.rtt)
                .append(" sendBytes:").append(trtcStatistics.sendBytes)
                .append(" systemCpu:").append(trtcStatistics.systemCpu)
                .append(", remoteStatistics=").append(remoteStatistics == null ? "null" : JSON.toJSONString(remoteStatistics))
                .append(", frameRateLowCount=").append(this.lowFrameRateCount)
                .toString());
            if (remoteStatistics != null) {
                //低帧率统计，
                if (remoteStatistics.frameRate <= frameRateThreshold) {
                    if (this.lowFrameRateCount <= 2) lowFrameRateCount++;
                } else {
                    this.lowFrameRateCount = 0;
                }
                if (this.lowFrameRateCount >= 2) {
                    // Once the count reaches 2, the latest sample is at or below the threshold. A
                    // rate of 1 to 8 gives level 3, and 0 fps keeps level 5.
                    int leveL = 5;//1~5: 1最好，5最差
                    if (remoteStatistics.frameRate > 0) {
                        leveL = remoteStatistics.frameRate > frameRateThreshold ? 1 : 3;
                    }
                    int targetLeveL = leveL;
                    // The update runs through ThreadUtils2 and checks isAdded again, since the
                    // fragment may detach before the task runs.
                    ThreadUtils2.execute(() -> {
                        if (!isAdded()) return;
                        this.qualityIndicator.updateFrameRate(targetLeveL);
                    });
                }
            }
        }
    }

    /**
     * Returns the remote entry for the previewed user and stream type. A non-numeric stream id
     * returns null, and the scan runs from the end, so the last matching entry wins.
     */
    private TRTCStatistics.TRTCRemoteStatistics findRemoteStatistics(@Nullable TRTCStatistics trtcStatistics) {
        if (trtcStatistics != null && trtcStatistics.remoteArray != null && !trtcStatistics.remoteArray.isEmpty() && getPreviewData() != null) {
            int streamType = -1;
            try {
                streamType = Integer.parseInt(getPreviewData().getStreamid());
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            for (int i = trtcStatistics.remoteArray.size() - 1; i >= 0; i--) {
                TRTCStatistics.TRTCRemoteStatistics remoteStatistics = trtcStatistics.remoteArray.get(i);
                if (TextUtils.equals(remoteStatistics.userId, getPreviewData().getUserId()) &&
                    remoteStatistics.streamType == streamType) {
                    return remoteStatistics;
                }
            }
        }
        return null;
    }

    private void refreshStatus(String debugInfo) {
        // The debug label shows the player type, or IDLE, above debugInfo in debug builds only;
        // the icon is visible only while the type is WEBRTC.
        mainHandler.post(() -> {
            if (AppConfig.AppInfo.isDebug()) {
                this.stateText.setText(((this.playerType == null ? "IDLE" : this.playerType.toString())) + "\n" + debugInfo);
            }
            if (this.playerType == PLAYER_TYPE.WEBRTC) {
                this.webrtcIcon.setVisibility(View.VISIBLE);
            } else {
                this.webrtcIcon.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void deprecatedHook() {

    }

    @Override
    public void onStatistics2(@Nullable PLAYER_TYPE player_type, @Nullable RtcPlayer.Statistics statistics) {
        // Used only in WebRTC mode. The mixer's statistics string becomes the debug text even when
        // the fragment is detached, because that check comes after it.
        if (playerType == PLAYER_TYPE.WEBRTC) {
            refreshStatus(statistics.toString());
            if (!isAdded()) {
                Log.d("MiteeRtcMixerContainer", " Fragment " + "ShareScreenContainer not attached to window.");
                return;
            }
            // The local quality is paired with every remote report whose uid equals peerImUid;
            // with several matches, the last one is what stays on the indicator.
            if (!TextUtils.isEmpty(this.peerImUid)) {
                int localQuality = statistics.local.quality();
                for (RtcPlayer.Report report : statistics.remotes) {
                    if (report.uid.equals(this.peerImUid)) {
                        int remoteQuality = report.quality();
                        qualityIndicator.update(localQuality, remoteQuality);
                    }
                }
            }
        }
    }

    @Override
    public String getMixerId() {
        // The mixer is identified by the current user's IM uid.
        return UserManager.getInstance().imUid;
    }

    @Override
    public void onPreviewChanged(@Nullable FilePreviewData previewData, boolean autoPlay) {
        // Resetting the counter keeps samples from the previous stream out of the new stream's
        // low-frame-rate run.
        Log.d("MiteeRtcMixerContainer", "~~~openPreview, mediaUri=" + previewData.getMedia_uri() + ", currentUri=" + currentMediaUri);
        this.lowFrameRateCount = 0;
        // Only share-screen previews change state; any other category leaves the peer ids and
        // reporter as they were.
        if (previewData.getFileCategory() == FileCategory.SHARE_SCREEN) {
            if (previewData.getMediaState() instanceof ShareScreenMediaState) {
                Log.d("MiteeRtcMixerContainer", "preview rtc_source_pause=" + ((ShareScreenMediaState) previewData.getMediaState()).rtc_source_pause);
                if (((ShareScreenMediaState) previewData.getMediaState()).rtc_source_pause) {
                    showPausedView();
                } else {
                    hidePausedView();
                }
            }
            this.currentMediaUri = previewData.getMedia_uri();
            // Stopping before the ids are overwritten makes the listeners' final onReport carry
            // the old peer's ids.
            stopReport();

            this.mediaId = previewData.getMedia_id();
            this.peerImUid = previewData.getImuid();
            this.peerWebrtcId = previewData.getWebrtcid();
            this.peerUserId = previewData.getUserId();
            this.peerProfile = previewData.getProfile();
            // Integer.valueOf throws on a non-numeric stream id here, whereas findRemoteStatistics
            // catches the same parse and returns null.
            this.streamId = Integer.valueOf(previewData.getStreamid());
            TRTCCloudDef.TRTCRenderParams trtcRenderParams = new TRTCCloudDef.TRTCRenderParams();
            // Fit mode scales the whole frame into the view without cropping it.
            trtcRenderParams.fillMode = TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FIT;
            getTrtcCloud().setRemoteRenderParams(this.peerUserId, Integer.valueOf(previewData.getStreamid()),trtcRenderParams);
            // The helper is made once and reused; it gets the new room, users and stream type
            // before startReport starts its loop.
            if (this.reportHelper == null) this.reportHelper = new ShareScreenReportHelper(this);
            this.reportHelper.setRemainingTime(this.getIndex());
            this.reportHelper.setRoomId(this.getMeetingDetail().getRtcRoomId());
            this.reportHelper.setRtcUid(UserManager.getInstance().rtcUid);
            this.reportHelper.setSourceUid(previewData.getUserId());
            this.reportHelper.setStreamType(this.streamId);
            startReport();
        }
    }

    @Nullable
    @Override
    public Object beforeClose(@NonNull Continuation<? super Unit> continuation) {
        // The report helper is stopped before the base close runs. When the helper suspends, it
        // resumes the caller itself, so the base close (a log line) is skipped then.
        if (this.reportHelper != null && this.reportHelper.stopAndPopUpTimesRights(continuation) == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return IntrinsicsKt.getCOROUTINE_SUSPENDED();
        }
        return super.beforeClose(continuation);
    }

    @Override
    public void onStreamAdded(@Nullable String id, boolean paused) {
        // Only acts when the event's id matches the current preview's media id and the fragment is
        // added.
        FilePreviewData filePreviewData = getPreviewData();
        if (filePreviewData != null && TextUtils.equals(filePreviewData.getMedia_id(), id)) {
            Log.d("MiteeRtcMixerContainer", "current rtc container pause state changed, paused=" + paused);
            if (isAdded()) {
                if (paused) {
                    showPausedView();
                } else {
                    hidePausedView();
                }
            }
        }
    }

    @Override
    public void onStreamRemoved(@Nullable String id, boolean paused) {
        // A removed stream is reported to the view manager's listeners as the big stream type,
        // while the lock on that list is held.
        synchronized (this.viewManager.listeners) {
            for (StateListener listener : this.viewManager.listeners) {
                listener.onStateChanged(id, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, paused);
            }
        }
    }

    @Override
    public void onStreamUpdated(@Nullable String id, boolean paused) {
        // An updated stream is reported to the same listeners as the sub stream type.
        synchronized (this.viewManager.listeners) {
            for (StateListener listener : this.viewManager.listeners) {
                listener.onStateChanged(id, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB, paused);
            }
        }
    }

    /**
     * Links the mixer's player to the TRTC cloud. A single video view is created lazily, and
     * rendering for a uid and stream type starts or stops on that cloud.
     */
    class RemoteViewManager implements PlayerView {
        private Context context;

        private List<StateListener> listeners = new ArrayList<>();
        private TRTCCloud trtcCloud;
        private TXCloudVideoView videoView = null;

        public RemoteViewManager(Context context, TRTCCloud trtcCloud) {
            this.context = context;
            this.trtcCloud = trtcCloud;
        }

        @Override
        public void addListener(StateListener listener) {
            synchronized (this.listeners) {
                if (!this.listeners.contains(listener)) {
                    this.listeners.add(listener);
                }
            }
        }

        @Override
        public void removeListener(StateListener listener) {
            synchronized (this.listeners) {
                this.listeners.remove(listener);
            }
        }

        @Override
        public synchronized View getView() {
            if (this.videoView == null) {
                this.videoView = new TXCloudVideoView(this.context);
            }
            return videoView;
        }

        @Override
        public void updateStateWithView(String uid, int type, View view) {
            // Views that are not a TXCloudVideoView are ignored, so no remote rendering starts for
            // them.
            if (view instanceof TXCloudVideoView) {
                TXCloudVideoView viewObject = (TXCloudVideoView) view;
                trtcCloud.startRemoteView(uid, type, viewObject);
            }
        }

        @Override
        public void updateState(String uid, int type) {
            trtcCloud.stopRemoteView(uid, type);
        }
    }

    @Override
    public void onSuccess(String s, Object o) {
        // The IM send callbacks are handed to IMCallbackUtils together with this container.
        IMCallbackUtils.dispatch(this, s, o);
    }

    @Override
    public void onFailure(int i, String s) {
        IMCallbackUtils.dispatch(this, i, s);
    }

    @Override
    public void onProgress(String s, Object o, int i) {
        IMCallbackUtils.dispatch(this, s, o, i);
    }
}
