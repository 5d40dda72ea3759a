/*
 * Carries a meeting-close countdown, with tips and a room id, across Android Parcel boundaries and
 * Java serialization. writeToParcel and the Parcel constructor must stay in step, and CREATOR is
 * what the framework calls to rebuild instances.
 */
package com.selsarix.miitee.data.room;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import java.io.Serializable;

public class MeetingCloseCountDownData implements Parcelable, Serializable {

    /**
     * Defaults to 30 when built with the no-argument constructor; a parcelled copy keeps whatever
     * value was written.
     */
    public int countdown_sec = 30;
    @Nullable
    public String tips = null;

    @Nullable
    public String room_id = null;

    public MeetingCloseCountDownData() {
    }

    @Override
    public String toString() {
        return "MeetingCloseCountDownData{" +
                "countdown_sec=" + countdown_sec +
                ", tips='" + tips + '\'' +
                ", room_id='" + room_id + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the order int, tips, room_id; the Parcel constructor reads them back in
        // exactly this order, so adding or reordering a field means changing both.
        dest.writeInt(this.countdown_sec);
        dest.writeString(this.tips);
        dest.writeString(this.room_id);
    }

    /**
     * Parcel strings may come back null, which matches the Nullable fields.
     */
    protected MeetingCloseCountDownData(Parcel in) {
        this.countdown_sec = in.readInt();
        this.tips = in.readString();
        this.room_id = in.readString();
    }

    /**
     * Parcelable.Creator used by the framework to rebuild instances from a Parcel and to allocate
     * typed arrays.
     */
    public static final Parcelable.Creator<MeetingCloseCountDownData> CREATOR = new Parcelable.Creator<MeetingCloseCountDownData>() {
        @Override
        public MeetingCloseCountDownData createFromParcel(Parcel source) {
            return new MeetingCloseCountDownData(source);
        }

        @Override
        public MeetingCloseCountDownData[] newArray(int size) {
            return new MeetingCloseCountDownData[size];
        }
    };
}
