/*
 * Exposes the peer connection behind an RtcPlayer. Through ChannelListener, one party supplies a
 * data channel's config and receives the channel that results.
 */
package com.selsarix.miitee.mixer.player.webrtc;

import com.selsarix.miitee.mixer.player.RtcPlayer;
import com.selsarix.miitee.mixer.player.webrtc.core.WebRtcCore;

import org.webrtc.DataChannel;
import org.webrtc.PeerConnection;

/**
 * A WebRTC player: the peer connection it plays from.
 */
public interface PeerConnectionHolder extends RtcPlayer {
    PeerConnection getPeerConnection();

    /** Gets the data channel the holder opens with the config it asks for. */
    interface ChannelListener {
        WebRtcCore.DataChannelConfig buildChannelConfig();

        void attachChannel(DataChannel dataChannel);
    }
}
