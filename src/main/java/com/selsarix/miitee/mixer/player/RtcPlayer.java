/*
 * Defines the contract shared by mixer players: an id, a player type, listeners for statistics and
 * state changes, and serializable Report and Statistics records that carry link quality numbers.
 * Statistics holds one local Report plus a list of remote ones and converts to and from JSON with
 * fastjson. StateListener extends StatisticsListener, so anything listening for state changes must
 * also accept statistics callbacks.
 */
package com.selsarix.miitee.mixer.player;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.selsarix.miitee.mixer.MixerHandlers;
import com.selsarix.miitee.mixer.RtcMixerService;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public interface RtcPlayer {
    enum STATE {
        NEW,CONNECTING,IDLE,PLAYING,CLOSE, ERROR
    }

    /**
     * Interface fields are implicitly public static final, so every implementation shares this one
     * handler reference.
     */
    Handler handler = MixerHandlers.mainHandler;

    interface StatisticsListener {
        void onStatistics(RtcPlayer holder, Statistics statistics);
    }

    interface StateListener extends StatisticsListener {
        void onStateChanged(RtcPlayer holder, STATE from, STATE to);
    }

    String getId();

    RtcMixerService.PLAYER_TYPE getPlayerType();

    class Report implements Serializable{
        private static final NumberFormat FORMATTER = new DecimalFormat("0.00");
        public double rtt;
        public double bps;
        public double fps;
        public double width;
        public double height;
        public double jitterBufferDelay;
        public double interFrameDelay;
        public double fractionLost;
        public String uid;

        /**
         * Bits per second are divided by 1024 and shown with two decimals, e.g. bps 204800 gives
         * "bps:200.00kbps".
         */
        public String parse() {
            return "bps:"+FORMATTER.format(bps/1024)+"kbps fps:"+FORMATTER.format(fps)+" rtt:"+FORMATTER.format(rtt)+"ms";
        }

        /**
         * Higher is worse: rtt counts one point per 50 ms and fps one point per 6 frames below 30,
         * averaged and truncated, e.g. rtt 100 and fps 18 give (2*0.5 + 2*0.5) = 2, while rtt 0
         * and fps 30 give 0.
         */
        public int quality() {
            double rttLos = rtt/50;
            double fpsLos = (30-fps)/6;
            return (int) (rttLos*0.5+fpsLos*0.5);
        }

        @Override
        public String toString() {
            return "Report{" +
                    "uid='" + uid + '\'' +
                    ", rtt=" + rtt +
                    ", bps=" + bps +
                    ", fps=" + fps +
                    ", width=" + width +
                    ", height=" + height +
                    ", jitterBufferDelay=" + jitterBufferDelay +
                    ", interFrameDelay=" + interFrameDelay +
                    ", fractionLost=" + fractionLost +
                    '}';
        }
    }

    class Statistics implements Serializable {
        public Report local = new Report();
        public List<Report> remotes = new ArrayList<>();


        /**
         * Fields missing from the JSON keep their initializers, so local stays a fresh Report and
         * remotes an empty list.
         */
        public static Statistics parse(String json) {
            return JSON.parseObject(json, Statistics.class);
        }

        public String toJSONString() {
            return JSON.toJSONString(this);
        }

        @Override
        public String toString() {
            return toJSONString();
        }
    }

    interface Monitorable {
    }
}
