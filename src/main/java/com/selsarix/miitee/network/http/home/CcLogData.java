/*
 * Plain holders with public fields and no logic; Gson writes each nested class as a nested JSON
 * object under the field's name.
 */
package com.selsarix.miitee.network.http.home;

import java.io.Serializable;
import java.util.List;

/**
 * One analytics log upload: who sends it and its events. Field names double as JSON keys.
 */
public class CcLogData implements Serializable {
    public XHeader header;
    public XPlayload payload;

    public static class XHeader implements Serializable {
        public String tag;
        public long timestamp;
        public XClient client;
    }

    public static class XClient implements Serializable {
        public String appVersion;
        public String appVersionName;
        public String sysVersion;
        public String pkg;
        public String did;
        public String brand;
        public String model;
        public String tel;
        public String userId;
        public String deviceType;
    }

    public static class XPlayload implements Serializable {
        public List<XEvents> events;
    }

    public static class XEvents implements Serializable {
        /**
         * Declared as Object, so any event payload fits, and Gson serializes it by the runtime
         * class of the value.
         */
        public Object data;
        public long eventTime;
        public String eventName;
    }
}
