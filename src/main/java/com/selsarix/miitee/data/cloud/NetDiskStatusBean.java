/*
 * Serializable response envelope with an int code, a message and a nested detail holding two int
 * flags, is_active and active_policy; both levels have a toString, the outer one embedding the
 * detail's text.
 */
package com.selsarix.miitee.data.cloud;

import java.io.Serializable;

public class NetDiskStatusBean implements Serializable {
    public int code;
    public String msg;
    public NetDiskStatusDetail data;

    @Override
    public String toString() {
        return "NetDiskStatusBean{" +
                "code=" + code +
                ", msg='" + msg +
                ", data=" + data +
                '}';
    }

    public static class NetDiskStatusDetail implements Serializable {
        public int is_active;
        public int active_policy;

        @Override
        public String toString() {
            return "NetDiskStatus{" +
                    "is_active=" + is_active +
                    ", active_policy=" + active_policy +
                    '}';
        }
    }
}
