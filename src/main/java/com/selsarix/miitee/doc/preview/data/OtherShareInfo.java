/*
 * Holds a file's HTML preview address and can travel both as Java `Serializable` and as an Android
 * `Parcelable`. The parcel path writes the one string in `writeToParcel`, and `CREATOR` rebuilds
 * the object by reading that string back.
 */
package com.selsarix.miitee.doc.preview.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class OtherShareInfo implements Serializable, Parcelable {

    /**
     * 文件的可预览地址
     */
    public String htmlPreviewUrl;

    public OtherShareInfo() {
    }

    /**
     * Must read fields in the same order `writeToParcel` writes them; with one string, any added
     * field has to be appended in both places.
     */
    protected OtherShareInfo(Parcel in) {
        htmlPreviewUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(htmlPreviewUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OtherShareInfo> CREATOR = new Creator<OtherShareInfo>() {
        @Override
        public OtherShareInfo createFromParcel(Parcel in) {
            return new OtherShareInfo(in);
        }

        @Override
        public OtherShareInfo[] newArray(int size) {
            return new OtherShareInfo[size];
        }
    };
}
