// Stand-in for the WebRTC Android library (org.webrtc), whose native codecs and renderer cannot run here:
// the ICE server description. There is no native stack to connect with.
package org.webrtc;

import java.util.Collections;
import java.util.List;

public class PeerConnection {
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
