/*
 * Wraps the player's view in its own FrameLayout and registers itself as the mixer service's
 * listener, so messages reach onMessage until destroy unregisters it. A message that parses as a
 * new-player notice switches the service to the TRTC player on the main thread; every other
 * message is dropped.
 */
package com.selsarix.miitee.mixer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.webrtc.PeerConnection;

import java.util.List;

/**
 * The core of a mixed screen share: the view the players draw in, and the signalling the sharer's
 * mixer sends. A sharer that offers a WebRTC player is answered with the TRTC player, the one this
 * build plays (WebRTC's media stack is native and not here); the share then comes over TRTC.
 */
public class MixerHandlers implements RtcMixerService.ReporterListener {
    private static final String TAG = "MiteeMixer";
    /**
     * Public and static, so every instance and other classes post to the same main-thread handler.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final FrameLayout view;
    private final RtcMixerService service;
    private final RtcMixerService.PlayerView playerView;
    private final List<PeerConnection.IceServer> iceServers;

    public MixerHandlers(Context context, RtcMixerService.PlayerView playerView, RtcMixerService service,
                         List<PeerConnection.IceServer> iceServers) {
        this.service = service;
        this.playerView = playerView;
        this.iceServers = iceServers;
        view = new FrameLayout(context);
        view.addView(playerView.getView(), new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Registration comes last, after the container and player view are in place.
        service.setListener(this);
    }

    public View getView() {
        return view;
    }

    @Override
    public void onMessage(String senderId, String payload) {
        RtcMixerService.WebRTCMessage message;
        try {
            message = RtcMixerService.RtcMixerMessage.parse(payload, RtcMixerService.WebRTCMessage.class);
        } catch (Exception e) {
            Log.d(TAG, "not a mixer message from " + senderId);
            // A payload that fails to parse is logged with its sender and ignored; a null result
            // or another type is dropped silently below.
            return;
        }
        if (message == null || !RtcMixerService.WebRTCMessage.TYPE_NEW_PLAYER.equals(message.type)) {
            return;
        }
        Log.d(TAG, "new player " + message.playerid + " of " + message.uid + ", ice servers=" + iceServers.size());
        // Posted rather than called, so the switch runs on the main thread whichever thread
        // delivers the message; a repeated notice sets TRTC again.
        mainHandler.post(() -> service.setPlayerType(RtcMixerService.PLAYER_TYPE.TRTC));
    }

    @Override
    public void onReport(Reporter reporter, String mediaId, String sdk) {
    }

    @Override
    public void onReportDetail(Reporter reporter, String mediaId, String sdk, String uid, int platform, String role) {
    }

    public void destroy() {
        // A switch already posted to mainHandler still runs after this, since only the listener is
        // removed.
        service.removeListener(this);
        view.removeAllViews();
    }
}
