// Stand-in for the Tencent TRTC SDK's statistics report. The stand-in carries no media, so it
// never reports one; the type is here for the listeners that read it.
package com.tencent.trtc;

import java.util.ArrayList;

public class TRTCStatistics {
    public int appCpu;
    public int systemCpu;
    public int rtt;
    public int gatewayRtt;
    public int upLoss;
    public int downLoss;
    public long sendBytes;
    public long receiveBytes;
    public ArrayList<TRTCLocalStatistics> localArray = new ArrayList<>();
    public ArrayList<TRTCRemoteStatistics> remoteArray = new ArrayList<>();

    /**
     * Holds no fields in this stub; the SDK's local statistics carry the sent stream's size, frame
     * rate and bitrates.
     */
    public static class TRTCLocalStatistics {
    }

    public static class TRTCRemoteStatistics {
        public String userId;
        public int streamType;
        public int frameRate;
    }
}
