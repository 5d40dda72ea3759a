/*
 * Buffers event reports for one media session and sends them in batches through a PayloadSender.
 * Each report is stamped with the session's mediaId, uid, platform and role, and a join report
 * also carries device details in extra. addReport sends the buffer whenever its size reaches a
 * multiple of 20, while reportLeave sends whatever is buffered. flush turns each Report into a
 * JSON string inside a Payload, hands it to the sender and empties the buffer.
 */
package com.selsarix.miitee.mixer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Reporter {
  /**
   * Shared buffer; every access locks on the list itself.
   */
  private List<Report> reports = new ArrayList<>();

  private String mediaId;
  private DeviceInfo deviceInfo;
  private String uid;
  private int platform;
  private String role;
  private PayloadSender sender;

  public Reporter(DeviceInfo deviceInfo, String mediaId, String uid, int platform, String role, PayloadSender sender) {
    this.deviceInfo = deviceInfo;
    this.mediaId = mediaId;
    this.uid = uid;
    this.platform = platform;
    this.role = role;
    this.sender = sender;
  }

  /**
   * When called from addReport, the lock is already held, and because Java monitors are reentrant,
   * send runs while the lock is held; from reportLeave, send runs between the two locked sections.
   */
  private void flush() {
    Payload payload = new Payload();
    synchronized (reports) {
      for (Report r : reports) {
        payload.trace.payload.add(r.toString());
      }
    }

    sender.send(payload);

    synchronized (reports) {
      reports.clear();
    }
  }

  public void reportJoin() {
    Report r = new Report();
    r.event = Report.EVENT_JOIN;
    r.mediaId = mediaId;
    r.uid = uid;
    r.platform = platform;
    r.role = role;

    r.extra.put("app_version", deviceInfo.appVersion);
    r.extra.put("platform", deviceInfo.platform);
    r.extra.put("os", deviceInfo.os);
    r.extra.put("model", deviceInfo.model);
    r.extra.put("cpu_model", deviceInfo.cpuModel);
    r.extra.put("ram", deviceInfo.ram);

    addReport(r);
  }

  /**
   * The leave report goes straight into the buffer instead of through addReport, then the buffer
   * is flushed regardless of its size.
   */
  public void reportLeave() {
    Report r = new Report();
    r.event = Report.EVENT_LEAVE;
    r.mediaId = mediaId;
    r.uid = uid;
    r.platform = platform;
    r.role = role;

    synchronized (reports) {
      reports.add(r);
    }

    flush();
  }

  /**
   * A null value is left out of extra, so the report has only the "event" key.
   */
  public void reportWebrtc(String event, Serializable value) {
    Report r = new Report();
    r.event = Report.EVENT_WEBRTC;
    r.extra.put("event", event);
    if (value != null) {
      r.extra.put("value", value);
    }

    addReport(r);
  }

  public void addReport(Report r) {
    r.mediaId = mediaId;
    r.uid = uid;
    r.platform = platform;
    r.role = role;

    synchronized (reports) {
      reports.add(r);
      // Example: with 19 reports buffered, adding one makes 20, so everything is sent and the list
      // is cleared to 0; the next flush from here happens at the next 20.
      if (reports.size() > 0 && reports.size() % 20 == 0) {
        flush();
      }
    }
  }

  public void reportTrtc(String event, Serializable value) {
    Report r = new Report();
    r.event = Report.EVENT_TRTC;
    r.extra.put("event", event);
    if (value != null) {
      r.extra.put("value", value);
    }

    addReport(r);
  }

  public interface PayloadSender {
    void send(Payload payload);
  }

  /**
   * Serialized by fastjson as {"trace":{"payload":[...]}}; each list entry is itself a Report
   * already turned into a JSON string.
   */
  public static class Payload implements Serializable {
    public Trace trace = new Trace();

    @Override
    public String toString() {
      return com.alibaba.fastjson.JSON.toJSONString(this);
    }

    public static class Trace implements Serializable {
      public List<String> payload = new ArrayList<>();
    }
  }

  public static class Report implements Serializable {
    public int platform;
    public String mediaId;
    public String uid;
    public String role;
    /**
     * Set when the Report is created, not when it is sent.
     */
    public long timestamp = System.currentTimeMillis();

    public String event;

    public Map<String, Serializable> extra = new HashMap<>();

    public static final String EVENT_JOIN = "join";
    public static final String ROLE_PUBLISHER = "publisher";
    public static final String ROLE_RECEIVER = "receiver";

    public static final String EVENT_WEBRTC = "webrtc";
    public static final String WEBRTC_EVENT_CANDIDATE = "candidate";
    public static final String WEBRTC_EVENT_OFFER = "offer";
    public static final String WEBRTC_EVENT_ANSWER = "answer";
    public static final String WEBRTC_EVENT_STATE = "state";
    public static final String WEBRTC_EVENT_STATISTICS = "statistics";

    public static final String EVENT_TRTC = "trtc";
    public static final String TRTC_EVENT_STATE = "state";

    public static final String EVENT_LEAVE = "leave";

    @Override
    public String toString() {
      return com.alibaba.fastjson.JSON.toJSONString(this);
    }
  }

  public static class DeviceInfo {
    public String appVersion;
    public int platform;
    public String os;
    public String model;
    public String cpuModel;
    public String ram;
  }
}
