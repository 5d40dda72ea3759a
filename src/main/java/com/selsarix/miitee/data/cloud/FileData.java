/*
 * Models one file seen both in cloud listings and on local storage, keeping server fields such as
 * file_key and meta_data beside local ones such as path, md5 and syncState. It travels as a
 * Parcel, through Java serialization or as Gson JSON, and the Parcel constructor must read fields
 * in exactly the order writeToParcel writes them. getMetaData lazily parses meta_data into a
 * cached FileMetaData, while isExist and isPushable derive local availability from the category
 * and path. Identity is checked by isSame on fileId alone, and by equals on fileId or on fileName
 * plus md5.
 */
package com.selsarix.miitee.data.cloud;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.selsarix.mitee.http.data.room.BaseFileData;
import com.selsarix.mitee.http.data.room.FileMetaData;
import com.google.gson.Gson;

import java.io.File;
import java.io.Serializable;
import java.util.Objects;

public class FileData extends BaseFileData implements Parcelable, Serializable {

    /**
     * Rebuilds instances through the Parcel constructor, which reads the fields back in the order
     * writeToParcel wrote them.
     */
    public static final Creator<FileData> CREATOR = new Creator<FileData>() {
        @Override
        public FileData createFromParcel(Parcel in) {
            return new FileData(in);
        }

        @Override
        public FileData[] newArray(int size) {
            return new FileData[size];
        }
    };
    /**
     * @see com.selsarix.miitee.data.cloud.FileCategory#DOC
     * @see com.selsarix.miitee.data.cloud.FileCategory#IMAGE
     * @see com.selsarix.miitee.data.cloud.FileCategory#VIDEO
     * @see com.selsarix.miitee.data.cloud.FileCategory#CLOUD
     */
    public String fileCategory;
    public int diff_type;
    public String webUrl;
    /**
     * Transient keeps it out of Java serialization and default Gson output, but it is still
     * written to and read from the Parcel.
     */
    public transient String mainUrl;

    public String cover;
    public String file_key;
    public long file_size;
    public int file_type;
    public String content_type;
    public String create_time;
    public String creator;
    public int item_count;
    public String space_id;
    public String meta_data;


    //本地数据
    public long id = 0;
    public String title;
    public long size = 0L;
    public String path;
    public String tmpUploadPath;
    public long addTime;
    public String md5;
    public String fileName;
    public String fileId;
    public int syncState;
    /** The syncState of a local file still to be pushed to the cloud. */
    public static final int STATE_NOT_SYNC = FileSyncState.UPLOADING;
    public long duration = 0L;
    public String suffix;
    public String format;
    public String content;

    //Internal data
    public boolean isSelfFile;
    public String preUrl;
    public boolean isCheck;
    public long lastPushTime;

    /**
     * Transient and not parceled, so it survives neither serialization nor a Parcel round trip.
     */
    public transient int type;
    public boolean isInvalidFileLink;
    private static Gson gson = new Gson();
    /**
     * Cache filled by getMetaData and carried across Parcels as a nested Parcelable.
     */
    public FileMetaData mFileMetaData;

    public long transferSize;

    /**
     * Parses meta_data only while the cache is empty; a parse error stores an empty FileMetaData
     * so later calls return it instead of retrying, while a parse that yields null leaves the
     * cache empty for the next call.
     */
    public FileMetaData getMetaData() {
        try {
            if (mFileMetaData == null) {
                mFileMetaData = gson.fromJson(meta_data, FileMetaData.class);
            }
        } catch (Exception e) {
            mFileMetaData = new FileMetaData();
            Log.d("MiteeCloud", "getMetaData error : "+ e.getMessage());
        }
        return mFileMetaData;
    }

    /**
     * Derives the name from the last segment of path, not from the fileName field:
     * "/sdcard/docs/a.pdf" gives "a.pdf".
     */
    public String getFileName() {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        // split drops trailing empty strings, so a path of "/" yields an empty array, hence the
        // length check.
        String[] split = path.split("/");
        if (split.length > 0) {
            return split[split.length - 1];
        }
        return "";
    }

    public FileCategory getFileCategory() {
        return FileCategory.getFileCategory(fileCategory);
    }

    /**
     * Returns false for an empty path or when the File check throws; otherwise reports whether the
     * file exists on disk.
     */
    public boolean isExist() {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        try {
            return new File(path).exists();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }




    public FileData() {
    }

    /**
     * Moving or adding a field here without the same change in writeToParcel shifts every later
     * read.
     */
    protected FileData(Parcel in) {
        cover = in.readString();
        file_key = in.readString();
        file_size = in.readLong();
        file_type = in.readInt();
        content_type = in.readString();
        create_time = in.readString();
        creator = in.readString();
        item_count = in.readInt();
        space_id = in.readString();
        meta_data = in.readString();

        fileCategory = in.readString();
        diff_type = in.readInt();
        id = in.readLong();
        title = in.readString();
        size = in.readLong();
        path = in.readString();
        addTime = in.readLong();
        md5 = in.readString();
        fileName = in.readString();
        fileId = in.readString();
        syncState = in.readInt();
        duration = in.readLong();
        suffix = in.readString();
        format = in.readString();
        content = in.readString();
        webUrl = in.readString();
        mainUrl = in.readString();
        lastPushTime = in.readLong();
        mFileMetaData = in.readParcelable(FileMetaData.class.getClassLoader());
        Log.d("MiteeCloud", "readParcelable mFileMetaData : " + mFileMetaData);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields not written here, such as tmpUploadPath, isSelfFile, preUrl, isCheck, type,
     * isInvalidFileLink and transferSize, are lost across a Parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cover);
        dest.writeString(file_key);
        dest.writeLong(file_size);
        dest.writeInt(file_type);
        dest.writeString(content_type);
        dest.writeString(create_time);
        dest.writeString(creator);
        dest.writeInt(item_count);
        dest.writeString(space_id);
        dest.writeString(meta_data);

        dest.writeString(fileCategory);
        dest.writeInt(diff_type);
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeLong(size);
        dest.writeString(path);
        dest.writeLong(addTime);
        dest.writeString(md5);
        dest.writeString(fileName);
        dest.writeString(fileId);
        dest.writeInt(syncState);
        dest.writeLong(duration);
        dest.writeString(suffix);
        dest.writeString(format);
        dest.writeString(content);
        dest.writeString(webUrl);
        dest.writeString(mainUrl);
        dest.writeLong(lastPushTime);
        Log.d("MiteeCloud", "parcel FileData with mFileMetaData : " + mFileMetaData);
        // always written (null included) so the reader stays in step
        dest.writeParcelable(mFileMetaData, flags);
    }

    /**
     * Builds a new Gson on each call; transient fields mainUrl and type are left out of the JSON.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    //判断是不是可推送的文件
    public boolean isPushable() {
        // DOC and IMAGE count as local and are pushable only when path names an existing file;
        // every other category, UNKNOWN included, returns true.
        boolean isLocal = getFileCategory() == FileCategory.DOC
                || getFileCategory() == FileCategory.IMAGE;
        if (isLocal) {
            if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                return true;
            } else {
                return false;
            }
        }
        //云docs、视频、链接都可推送
        return true;
    }

    /**
     * Matches on fileId alone and needs a non-empty fileId on this side, so two files with null
     * ids are never the same here even when equals matches them by fileName and md5.
     */
    public boolean isSame(FileData file) {
        boolean isSame = false;
        if (file != null && !TextUtils.isEmpty(fileId)) {
            if (TextUtils.equals(fileId, file.fileId)) {
                isSame = true;
            }
        }
        return isSame;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        FileData cloudFileData = (FileData) obj;
        // A matching non-null fileId is enough; otherwise fileName and md5 must both match, nulls
        // on both sides counting as equal, so ids "7" and "9" with the same name and md5 still
        // compare equal.
        return (fileId != null && Objects.equals(fileId, cloudFileData.fileId)) ||
                (Objects.equals(fileName, cloudFileData.fileName) && Objects.equals(md5, cloudFileData.md5));
    }

    @Override
    public int hashCode() {
        // equals matches on fileId or on fileName plus md5, so no field can feed a consistent hash
        return 0;
    }


}
