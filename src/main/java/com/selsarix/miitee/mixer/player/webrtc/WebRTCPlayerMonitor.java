/*
 * Measures receive-side quality for one peer connection and swaps it with the far side over a
 * negotiated data channel. startMonitoring runs a Timer that, each period, asks the peer
 * connection for stats, turns the inbound-rtp entry and its matching track entry into rates by
 * differencing against the previous sample, then builds Statistics, sends the local Report as a
 * stat message, hands the statistics to listeners and sends an RTT ping. onMessage answers pings
 * with pongs, turns returned pongs into rtt and keeps the far side's latest Report. Both the stats
 * callback and the message handling run their state updates on the executor given to the
 * constructor.
 */
package com.selsarix.miitee.mixer.player.webrtc;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.selsarix.miitee.mixer.player.RtcPlayer;
import com.selsarix.miitee.mixer.player.webrtc.core.WebRtcCore;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;

import org.webrtc.DataChannel;
import org.webrtc.RTCStats;

public class WebRTCPlayerMonitor implements RtcPlayer.Monitorable, DataChannel.Observer, PeerConnectionHolder.ChannelListener {

    /**
     * Previous samples used as the base for differences; while null, the first tick only primes
     * them and leaves the rates at zero.
     */
    private StatInboundRTP lastInbound = null;
    private StatTrack lastTrack = null;
    private PeerConnectionHolder peerConnectionHolder;

    /**
     * Guarded by synchronizing on the list itself, both when adding and while dispatching.
     */
    private List<RtcPlayer.StatisticsListener> listeners = new ArrayList<>();
    private Executor executor;
    private DataChannel dataChannel;
    /**
     * Last Report received from the far side; each stat message replaces it and buildStatistics
     * adds it as the only remote entry.
     */
    private RtcPlayer.Report remoteReport;
    /**
     * The fields below hold the most recent computed values and are read by buildStatistics when
     * the next snapshot is sent.
     */
    private double decodedFps;
    private double bps;
    /**
     * Round trip time in milliseconds taken from the latest pong.
     */
    private double rtt;
    private double width;
    private double height;
    private double jitterBufferDelay;
    private double interFrameDelay;
    private double fractionLost;

    @Override
    public void onBufferedAmountChange(long l) {

    }

    @Override
    public void onStateChange() {

    }

    /**
     * Wire format is a JSON object whose p field names the subtype; receivers read p through this
     * base class first, then parse the same text again as the matching subclass.
     */
    private static class Message implements Serializable {
        public static final int P_RTT = 0;
        public static final int P_STAT = 1;
        public int p;

        public Message() {
        }

        public Message(int p) {
            this.p = p;
        }

        /**
         * JSON.toJSONString serializes the runtime object, so subclass fields such as report or
         * timestamp are included; the buffer is sent as UTF-8 text (binary flag false).
         */
        public DataChannel.Buffer toBuffer() {
            String str = JSON.toJSONString(this);
            ByteBuffer byteBuffer = ByteBuffer.wrap(str.getBytes(StandardCharsets.UTF_8));
            return new DataChannel.Buffer(byteBuffer, false);
        }
    }

    private static class StatMessage extends Message {
        public RtcPlayer.Report report;

        public StatMessage() {
            super(P_STAT);
        }
    }

    private static class RTTMessage extends Message {
        public static final int TYPE_PING = 0;
        public static final int TYPE_PONG = 1;
        public int type = TYPE_PING;
        /**
         * Stamped with the sender's clock at construction; the pong echoes it unchanged, so the
         * difference is taken on one clock.
         */
        public long timestamp = System.currentTimeMillis();

        public RTTMessage() {
            super(P_RTT);
        }
    }


    @Override
    public void onMessage(DataChannel.Buffer buffer) {
        // The buffer is only valid during this call, so it is decoded here; the state updates run
        // on the executor, the same one the timer work uses.
        String s = Charset.forName("utf-8").decode(buffer.data).toString();
        executor.execute(() -> {
            Log.d("DC", "onMessage s = " + s);
            try {
                // A p value not matched below falls through the switch with no effect, and
                // malformed JSON is dropped by the catch.
                Message message = JSON.parseObject(s, Message.class);
                switch (message.p) {
                    case Message.P_RTT:
                        RTTMessage rttMessage = JSON.parseObject(s, RTTMessage.class);
                        // answer a ping with a pong carrying the original timestamp; a pong yields the round trip time
                        if (rttMessage.type == RTTMessage.TYPE_PING) {
                            rttMessage.type = RTTMessage.TYPE_PONG;
                            // A pong is only sent while the channel is open, so pings arriving
                            // during close are answered by nothing.
                            if(dataChannel.state() == DataChannel.State.OPEN) {
                                dataChannel.send(rttMessage.toBuffer());
                            }
                        } else {
                            // E.g. a ping stamped at 1000 ms whose pong arrives at 1080 ms gives
                            // rtt 80.
                            rtt = System.currentTimeMillis() - rttMessage.timestamp;
                        }
                        break;
                    case Message.P_STAT:
                        StatMessage statMessage = JSON.parseObject(s, StatMessage.class);
                        remoteReport = statMessage.report;
                        break;
                }
            } catch (Exception ignored) {
            }
        });
    }

    public WebRTCPlayerMonitor(PeerConnectionHolder peerConnectionHolder, Executor executor) {
        this.peerConnectionHolder = peerConnectionHolder;
        this.executor = executor;
    }

    private Timer timer = null;

    /**
     * Snapshot of the current fields into a fresh Statistics; uid is left unset on the local
     * Report.
     */
    private RtcPlayer.Statistics buildStatistics() {
        RtcPlayer.Statistics statistics = new RtcPlayer.Statistics();
        statistics.local = new RtcPlayer.Report();
        statistics.local.rtt = rtt;
        statistics.local.bps = bps;
        statistics.local.fps = decodedFps;
        statistics.local.height = height;
        statistics.local.width = width;
        statistics.local.fractionLost = fractionLost;
        statistics.local.interFrameDelay = interFrameDelay;
        statistics.local.jitterBufferDelay = jitterBufferDelay;
        if(remoteReport!=null) {
            statistics.remotes.add(remoteReport);
        }
        return statistics;
    }

    /**
     * A negotiated channel is not announced in-band, so both peers must create it with the same id
     * and label for messages to reach this monitor.
     */
    public WebRtcCore.DataChannelConfig buildChannelConfig() {
        WebRtcCore.DataChannelConfig.Builder newChannelConfigBuilder = new WebRtcCore.DataChannelConfig.Builder();
        newChannelConfigBuilder.setOrdered(true);
        newChannelConfigBuilder.setId(948);
        newChannelConfigBuilder.setNegotiated(true);
        newChannelConfigBuilder.setLabel("monitor-channel");
        return newChannelConfigBuilder.build();
    }

    /**
     * Synchronized with startMonitoring so a restart cannot leave two timers running; cancel stops
     * future runs of the task.
     */
    public synchronized void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void attachChannel(DataChannel dataChannel) {
        this.dataChannel = dataChannel;
        this.dataChannel.registerObserver(this);
    }

    /**
     * The old timer is cancelled first, then the task runs at once (delay 0) and every period
     * milliseconds after.
     */
    public synchronized void startMonitoring(long period) {
        stopTimer();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // A tick with no peer connection does nothing, not even the stats send below.
                if (peerConnectionHolder.getPeerConnection() == null) {
                    return;
                }
                // Stats arrive through a callback; their processing is moved onto the executor so
                // the fields are written on the same executor that reads them when sending and
                // handling messages.
                peerConnectionHolder.getPeerConnection().getStats(rtcStatsReport -> {
                    executor.execute(() -> {
                        for (RTCStats stats : rtcStatsReport.getStatsMap().values()) {
                            switch (stats.getType()) {
                                case StatInboundRTP.TYPE:
                                    StatInboundRTP rtp = new StatInboundRTP(stats);
                                    StatTrack track = null;
                                    // rates are computed against the previous sample; timestamps are in microseconds
                                    if (lastInbound != null) {
                                        // E.g. 125000 new bytes over 1000000 µs give 125000 * 8 *
                                        // 1000000 / 1000000 = 1000000 bps.
                                        double bps = (rtp.bytesReceived.longValue() - lastInbound.bytesReceived.longValue()) * 8l * 1000l * 1000l / (rtp.timestamp - lastInbound.timestamp);
                                        // E.g. 30 more frames decoded over 1000000 µs give 30 fps.
                                        double fps = (rtp.framesDecoded - lastInbound.framesDecoded) * 1000l * 1000l / (rtp.timestamp - lastInbound.timestamp);
                                        double fractionLost = 0.0;
                                        // With no new packets the loss fraction stays 0 rather
                                        // than dividing by zero.
                                        if ((rtp.packetsReceived - lastInbound.packetsReceived) > 0) {
                                            fractionLost = ((double) (rtp.packetsLost - lastInbound.packetsLost) / (rtp.packetsReceived - lastInbound.packetsReceived));
                                        }
                                        double interFrameDelay = 0l;
                                        // Unlike the rates above, this is the cumulative average
                                        // over every frame decoded so far, not over the last
                                        // interval.
                                        if (rtp.framesDecoded > 0) {
                                            interFrameDelay = rtp.totalInterFrameDelay / rtp.framesDecoded;
                                        }
                                        // The track entry is found in the same report through the
                                        // trackId of the inbound-rtp entry.
                                        RTCStats sts = rtcStatsReport.getStatsMap().get(rtp.trackId);
                                        if (sts != null) {
                                            track = new StatTrack(sts);
                                        }
                                        decodedFps = fps;
                                        WebRTCPlayerMonitor.this.bps = bps;
                                        WebRTCPlayerMonitor.this.fractionLost = fractionLost;
                                        WebRTCPlayerMonitor.this.interFrameDelay = interFrameDelay;
                                    }
                                    // track is only set after an earlier inbound sample exists,
                                    // and lastTrack is overwritten every tick, even with null, so
                                    // the jitter figure needs two consecutive ticks where the
                                    // track entry was found.
                                    if (lastTrack != null && track != null) {
                                        width = track.frameWidth;
                                        height = track.frameHeight;
                                        long jitterBufferEmittedDiff = track.jitterBufferEmittedCount.longValue() - lastTrack.jitterBufferEmittedCount.longValue();
                                        // E.g. jitterBufferDelay rising by 0.5 while 25 more
                                        // frames are emitted gives 0.5 / 25 = 0.02; no new frames
                                        // gives 0.
                                        jitterBufferDelay = jitterBufferEmittedDiff > 0 ? ((track.jitterBufferDelay - lastTrack.jitterBufferDelay) / (jitterBufferEmittedDiff)) : 0l;
                                    }
                                    lastTrack = track;
                                    lastInbound = rtp;
                                    break;
                            }
                        }
                    });
                });
                // Queued separately, without waiting for the getStats callback above, so the
                // values sent may come from the previous sample.
                executor.execute(() -> {
                    try {
                        if(dataChannel.state() == DataChannel.State.OPEN) {
                            RtcPlayer.Statistics statistics = buildStatistics();
                            StatMessage statMessage = new StatMessage();
                            statMessage.report = statistics.local;
                            dataChannel.send(statMessage.toBuffer());
                            // Listeners are called while holding the list lock, on the executor's
                            // thread.
                            synchronized (listeners) {
                                for (RtcPlayer.StatisticsListener listener : listeners) {
                                    listener.onStatistics(peerConnectionHolder, statistics);
                                }
                            }
                            // The ping is sent after the stats, and its pong sets rtt for a later
                            // snapshot.
                            RTTMessage rttMessage = new RTTMessage();
                            dataChannel.send(rttMessage.toBuffer());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        }, 0, period);
    }

    /**
     * Base for parsed stats entries: id, type and microsecond timestamp come from the RTCStats
     * object, and the runtime subclass's declared fields are filled by name from the stats member
     * map.
     */
    private static class Stat implements Serializable {
        public String id;
        public String type;
        public double timestamp;

        public Stat(RTCStats stats) {
            this.id = stats.getId();
            this.type = stats.getType();
            this.timestamp = stats.getTimestampUs();
            // fill the subclass fields from the stats members of the same name
            for (Field declaredField : getClass().getDeclaredFields()) {
                declaredField.setAccessible(true);
                switch (declaredField.getName()) {
                    case "id":
                    case "type":
                    case "timestamp":
                        continue;
                    default:
                        // Members absent from the map leave the field at its Java default.
                        Object value = stats.getMembers().get(declaredField.getName());
                        if (value != null) {
                            try {
                                declaredField.set(this, value);
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }
            }
        }

        @Override
        public String toString() {
            return JSON.toJSONString(this, true);
        }
    }

    /**
     * Field names match inbound-rtp member names so the reflective fill in Stat can find them;
     * byte counters use BigInteger.
     */
    private static class StatInboundRTP extends Stat {
        public static final String TYPE = "inbound-rtp";
        public String decoderImplementation;
        public long packetsReceived;
        public BigInteger bytesReceived;
        public double lastPacketReceivedTimestamp;
        public String codecId;
        public long firCount;
        public String kind;
        public long pliCount;
        public double totalDecodeTime;
        public boolean isRemote;
        public BigInteger headerBytesReceived;
        public String trackId;
        public int packetsLost;
        public double totalSquaredInterFrameDelay;
        public String mediaType;
        public long keyFramesDecoded;
        public long nackCount;
        public String transportId;
        public long ssrc;
        public long framesDecoded;
        public double totalInterFrameDelay;

        public StatInboundRTP(RTCStats stats) {
            super(stats);
        }
    }

    /**
     * Field names match track member names for the same reflective fill; frame size and jitter
     * counters are read from here.
     */
    private static class StatTrack extends Stat {
        public static final String TYPE = "track";
        public long framesDecoded;
        public double totalPausesDuration;
        public double jitterBufferDelay;
        public double sumOfSquaredFramesDuration;
        public long framesDropped;
        public long framesReceived;
        public double totalFreezesDuration;
        public long frameWidth;
        public long freezeCount;
        public String trackIdentifier;
        public long frameHeight;
        public String kind;
        public BigInteger jitterBufferEmittedCount;
        public double totalFramesDuration;
        public boolean detached;
        public boolean ended;
        public long pauseCount;
        public boolean remoteSource;

        public StatTrack(RTCStats stats) {
            super(stats);
        }
    }

    /**
     * Same label that buildChannelConfig sets on the monitor channel.
     */
    public String getChannelLabel() {
        return "monitor-channel";
    }

    /**
     * Listeners are only added; each one receives every snapshot sent while the channel is open.
     */
    public void addListener(RtcPlayer.StatisticsListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

}
