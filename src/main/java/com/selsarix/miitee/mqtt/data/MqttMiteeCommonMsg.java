/*
 * Message envelope with key, subKey, type, cmd and content strings. It can be carried through Java
 * serialization or an Android Parcel. type and cmd start as SIGNALING and SEND when a message is
 * built with the no-argument constructor.
 */
package com.selsarix.miitee.mqtt.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class MqttMiteeCommonMsg implements Serializable, Parcelable {
    public String key;
    public String subKey;
    public String type = "SIGNALING";
    public String cmd = "SEND";
    public String content;

    @Override
    public String toString() {
        return "MqttMiteeCommonMsg{" +
                "key='" + key + '\'' +
                ", subKey='" + subKey + '\'' +
                ", type='" + type + '\'' +
                ", cmd='" + cmd + '\'' +
                ", content='" + content + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor; reordering either
        // side would swap field values between key, subKey, type, cmd and content.
        dest.writeString(this.key);
        dest.writeString(this.subKey);
        dest.writeString(this.type);
        dest.writeString(this.cmd);
        dest.writeString(this.content);
    }

    public MqttMiteeCommonMsg() {
    }

    protected MqttMiteeCommonMsg(Parcel in) {
        this.key = in.readString();
        this.subKey = in.readString();
        // Values read from the parcel replace the SIGNALING and SEND defaults, including with null
        // if null was written.
        this.type = in.readString();
        this.cmd = in.readString();
        this.content = in.readString();
    }

    /**
     * Parcelable requires this factory to rebuild messages and arrays of them from a Parcel.
     */
    public static final Parcelable.Creator<MqttMiteeCommonMsg> CREATOR = new Parcelable.Creator<MqttMiteeCommonMsg>() {
        @Override
        public MqttMiteeCommonMsg createFromParcel(Parcel source) {
            return new MqttMiteeCommonMsg(source);
        }

        @Override
        public MqttMiteeCommonMsg[] newArray(int size) {
            return new MqttMiteeCommonMsg[size];
        }
    };
}
