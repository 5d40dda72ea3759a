package com.selsarix.mitee.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The large screen's Miitee ID and mini-program URL, handed to other apps through MiteeServiceStub.
 */
public class MiteeData implements Parcelable {
    public String miiteeId;
    public String miiteeUrl;

    public MiteeData() {
    }

    protected MiteeData(Parcel in) {
        miiteeId = in.readString();
        miiteeUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(miiteeId);
        dest.writeString(miiteeUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MiteeData> CREATOR = new Creator<MiteeData>() {
        @Override
        public MiteeData createFromParcel(Parcel in) {
            return new MiteeData(in);
        }

        @Override
        public MiteeData[] newArray(int size) {
            return new MiteeData[size];
        }
    };
}
