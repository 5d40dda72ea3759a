/*
 * Holds the data-channel config that players build with a fluent builder. Each field is final, so
 * a config never changes once built. The builder can be reused, because every build copies its
 * current values into a new config.
 */
package com.selsarix.miitee.mixer.player.webrtc.core;

/**
 * The WebRTC settings the mixer's players share.
 */
public class WebRtcCore {

    /** A data channel both peers open, negotiated (fixed id) or announced in-band. */
    public static class DataChannelConfig {
        public final String label;
        public final int id;
        public final boolean ordered;
        public final boolean negotiated;

        private DataChannelConfig(Builder builder) {
            label = builder.label;
            id = builder.id;
            ordered = builder.ordered;
            negotiated = builder.negotiated;
        }

        public static class Builder {
            private String label = "";
            /**
             * Values left unset keep these defaults: id -1, ordered delivery, and not negotiated.
             */
            private int id = -1;
            private boolean ordered = true;
            private boolean negotiated;

            /**
             * Every setter returns the builder itself, so calls chain, for example new
             * Builder().setLabel(x).setId(0).setNegotiated(true).build().
             */
            public Builder setLabel(String label) {
                this.label = label;
                return this;
            }

            public Builder setId(int id) {
                this.id = id;
                return this;
            }

            public Builder setOrdered(boolean ordered) {
                this.ordered = ordered;
                return this;
            }

            public Builder setNegotiated(boolean negotiated) {
                this.negotiated = negotiated;
                return this;
            }

            public DataChannelConfig build() {
                return new DataChannelConfig(this);
            }
        }
    }
}
