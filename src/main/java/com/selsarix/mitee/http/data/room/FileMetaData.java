/*
 * Metadata of a cloud-stored file, usable both through Java serialization and as an Android
 * Parcelable, with toString producing fastjson JSON. A Parcel is read back by position, so
 * writeToParcel and the Parcel constructor must handle the same fields in the same order.
 * filesize, fileid, both thumbnail fields, url and title are not in that sequence, so after a
 * parcel round trip they come back as null or 0.
 */
package com.selsarix.mitee.http.data.room;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

public class FileMetaData implements Serializable, Parcelable {
    /**
     * The fixed id stops Java serialization from deriving one from the class shape; streams
     * written under a different id are rejected on reading.
     */
    private static final long serialVersionUID = 0x1L;
    public String md5; // md5
    public String filename; // 文件名
    public long addtime; // 添加时间(时间戳)
    public String space_id; // 云空间 ID
    public String creator_uid;
    public String cos_file_key; // cos key
    public String creator_name;
    public String creator_mobile;
    public int page_count;
    public String presign_url;
    public float duration; // 时长(秒)
    public String media_type; // 网盘媒体文件类型
    public String mimetype; // 媒体 mimetype
    public long filesize;
    public int width; // 像素
    public int height; // 像素

    public String fileid;
    public String tn_30x30;
    public String tn_320x320;

    public String url;
    public String title;

    /**
     * Reads in exactly the order writeToParcel writes: strings interleaved with addtime as a long,
     * page_count as an int, duration as a float, then width and height as ints. A new parcelled
     * field must be added at the same position in both methods, or every later read gets the wrong
     * bytes.
     */
    protected FileMetaData(Parcel in) {
        md5 = in.readString();
        filename = in.readString();
        addtime = in.readLong();
        space_id = in.readString();
        creator_uid = in.readString();
        cos_file_key = in.readString();
        creator_name = in.readString();
        creator_mobile = in.readString();
        page_count = in.readInt();
        presign_url = in.readString();
        duration = in.readFloat();
        media_type = in.readString();
        mimetype = in.readString();
        width = in.readInt();
        height = in.readInt();
    }

    /**
     * Used when an instance is built without a Parcel, for example the empty fallback that
     * MiteeRoomShareFile creates when JSON parsing fails.
     */
    public FileMetaData() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(md5);
        dest.writeString(filename);
        dest.writeLong(addtime);
        dest.writeString(space_id);
        dest.writeString(creator_uid);
        dest.writeString(cos_file_key);
        dest.writeString(creator_name);
        dest.writeString(creator_mobile);
        dest.writeInt(page_count);
        dest.writeString(presign_url);
        dest.writeFloat(duration);
        dest.writeString(media_type);
        dest.writeString(mimetype);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel contents hold no file descriptors.
        return 0;
    }

    /**
     * Android looks up this static CREATOR to rebuild instances; createFromParcel delegates to the
     * Parcel constructor, and newArray only allocates an array of nulls.
     */
    public static final Creator<FileMetaData> CREATOR = new Creator<FileMetaData>() {
        @Override
        public FileMetaData createFromParcel(Parcel in) {
            return new FileMetaData(in);
        }

        @Override
        public FileMetaData[] newArray(int size) {
            return new FileMetaData[size];
        }
    };

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
