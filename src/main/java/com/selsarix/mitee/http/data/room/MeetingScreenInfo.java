/*
 * Screen details for a meeting that can cross Android Parcel boundaries and Java serialization: an
 * id, a main-screen flag and the main screen's uid. writeToParcel and the Parcel constructor must
 * handle the same fields in the same order (string, byte, string). Adding a field to one without
 * the other misaligns every later read.
 */
package com.selsarix.mitee.http.data.room;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class MeetingScreenInfo implements Parcelable, Serializable {


    public String id;
    public boolean is_main_screen;//屏是否是主屏
    public String main_screen_id;//主屏uid

    /**
     * Protected, so outside this package and its subclasses, instances are made through CREATOR.
     */
    protected MeetingScreenInfo(Parcel in) {
        id = in.readString();
        // Any nonzero byte reads as true; writeToParcel only ever writes 1 or 0.
        is_main_screen = in.readByte() != 0;
        main_screen_id = in.readString();
    }

    public static final Creator<MeetingScreenInfo> CREATOR = new Creator<MeetingScreenInfo>() {
        @Override
        public MeetingScreenInfo createFromParcel(Parcel in) {
            return new MeetingScreenInfo(in);
        }

        @Override
        public MeetingScreenInfo[] newArray(int size) {
            return new MeetingScreenInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeByte((byte) (is_main_screen ? 1 : 0));
        dest.writeString(main_screen_id);
    }
}
