/*
 * Defines the contract for a service that exchanges messages with a mixer and reports playback
 * state for TRTC or WebRTC players. Messages travel as JSON: RtcMixerMessage parses and writes
 * them with fastjson, and WebRTCMessage adds player, stream and user fields plus a data string.
 * ReporterListener receives incoming messages and a Reporter to use for each media session.
 * PlayerView and StateListener pass per-user state changes from a player view to its observers.
 */
package com.selsarix.miitee.mixer;

import android.view.View;

import com.selsarix.miitee.mixer.player.RtcPlayer;

import java.io.Serializable;

public interface RtcMixerService {
  enum PLAYER_TYPE {
    UNKNOWN,
    TRTC,
    WEBRTC,
  }

  String getMixerId();

  void setPlayerType(PLAYER_TYPE type);

  void setListener(ReporterListener listener);

  void removeListener(ReporterListener listener);

  void sendMessage(String receiverId, String payload);

  void release();

  void onStatistics2(PLAYER_TYPE type, RtcPlayer.Statistics statistics);

  class RtcMixerMessage implements Serializable {
    public String type;

    /**
     * The type field is parsed along with the rest, so callers can parse once as RtcMixerMessage
     * to read type, then parse again as the matching subclass.
     */
    public static <T extends RtcMixerMessage> T parse(String jsonStr, Class<T> clazz) {
      return com.alibaba.fastjson.JSON.parseObject(jsonStr, clazz);
    }

    @Override
    public String toString() {
      return com.alibaba.fastjson.JSON.toJSONString(this);
    }
  }

  class WebRTCMessage extends RtcMixerMessage {
    /**
     * Values for the inherited type field.
     */
    public static final String TYPE_NEW_PLAYER = "new-player";
    public static final String TYPE_ADD_ICE = "add-ice";
    public static final String TYPE_REMOVE_ICE = "remove-ice";
    public static final String TYPE_SDP = "sdp";

    public String data;
    public String playerid;
    public String streamid;
    public String uid;

    @Override
    public String toString() {
      return com.alibaba.fastjson.JSON.toJSONString(this);
    }
  }

  interface ReporterListener {
    void onMessage(String senderId, String payload);

    /**
     * Gives the listener the Reporter to use for the given media ID and SDK; onReportDetail adds
     * the user, platform and role.
     */
    void onReport(Reporter reporter, String mediaId, String sdk);

    void onReportDetail(Reporter reporter, String mediaId, String sdk, String uid, int platform, String role);
  }

  interface PlayerView {
    View getView();

    void updateState(String uid, int state);

    void updateStateWithView(String uid, int state, View playerView);

    void addListener(StateListener listener);

    void removeListener(StateListener listener);
  }

  interface StateListener {
    void onStateChanged(String uid, int state, boolean isVisible);
  }
}
