// Stand-in for the WebRTC Android library (org.webrtc), whose native codecs and renderer cannot run here:
// where a statistics report is delivered.
package org.webrtc;

public interface RTCStatsCollectorCallback {
    void onStatsDelivered(RTCStatsReport report);
}
