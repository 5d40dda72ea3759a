/*
 * Holds the fields of an invite payload parsed from a message's content JSON: room id and code,
 * inviter and traceparent. toString prints all four for logging.
 */
package com.selsarix.miitee.mqtt.data;

import java.io.Serializable;

public class MqttInviteMsgContent implements Serializable {

    public String room_id;
    public String room_code;
    public String inviter;
    public String traceparent;

    @Override
    public String toString() {
        return "MqttInviteMsgContent{" +
                "room_id='" + room_id + '\'' +
                ", room_code='" + room_code + '\'' +
                ", inviter='" + inviter + '\'' +
                ", traceparent='" + traceparent + '\'' +
                '}';
    }
}
