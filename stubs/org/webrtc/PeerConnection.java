// Stand-in for the WebRTC Android library (org.webrtc), whose native codecs and renderer cannot run here:
// the ICE server description, and the statistics of a connection: no media flows here, so its
// report has no entries.
package org.webrtc;

import java.util.Collections;
import java.util.List;

public class PeerConnection {
    public void getStats(RTCStatsCollectorCallback callback) {
        // The callback runs before getStats returns; the library reports later, from its own
        // thread.
        callback.onStatsDelivered(new RTCStatsReport(System.nanoTime() / 1000, Collections.emptyMap()));
    }

    public static class IceServer {
        public final List<String> urls;

        private IceServer(List<String> urls) {
            this.urls = urls;
        }

        public static Builder builder(String uri) {
            return new Builder(uri);
        }

        public static class Builder {
            private final String uri;

            private Builder(String uri) {
                this.uri = uri;
            }

            public IceServer createIceServer() {
                return new IceServer(Collections.singletonList(uri));
            }
        }
    }
}
