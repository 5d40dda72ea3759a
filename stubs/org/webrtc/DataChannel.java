// Stand-in for the WebRTC Android library (org.webrtc), whose native codecs and renderer cannot run here:
// a data channel's message, state and observer types. Only a native peer connection opens one,
// so no channel here ever leaves CONNECTING.
package org.webrtc;

import java.nio.ByteBuffer;

/**
 * The library's channel also has label, id, bufferedAmount, close and dispose.
 */
public class DataChannel {
    public enum State {
        CONNECTING, OPEN, CLOSING, CLOSED
    }

    public interface Observer {
        void onBufferedAmountChange(long previousAmount);

        void onStateChange();

        void onMessage(Buffer buffer);
    }

    public static class Buffer {
        public final ByteBuffer data;
        public final boolean binary;

        public Buffer(ByteBuffer data, boolean binary) {
            this.data = data;
            this.binary = binary;
        }
    }

    /** No message ever arrives on a channel that never opens. */
    public void registerObserver(Observer observer) {
    }

    public State state() {
        return State.CONNECTING;
    }

    /** False: a channel that is not open sends nothing. */
    public boolean send(Buffer buffer) {
        return false;
    }
}
