/*
 * A file shared into a room, with its owner, sharer, page position and show state. Its meta_data
 * JSON string is parsed on demand into FileMetaData by getMetaData, and toString renders fastjson
 * JSON.
 */
package com.selsarix.mitee.http.data.room;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.selsarix.mitee.http.data.room.body.ShowState;
import com.google.gson.Gson;

import java.io.Serializable;

public class MiteeRoomShareFile implements Serializable {

    public String create_time;
    public String update_time;
    public String share_time;

    public static class Owner implements Serializable {

        public String uid;
        public String nickname;
    }

    public static class Sharer extends Owner implements Serializable {
        public String did;
    }

    public String file_key;
    public String room_id;
    public Owner owner;


    public long file_size; // 文件大小
    public String meta_type;
    public String meta_data;

    public Integer status;
    public String presign_url;
    public String cover_url;
    public String media_type;
    public Integer page_num;
    public Integer page_count;
    public Sharer sharer;

    public ShowState show_state;

    public FileMetaData mFileMetaData; // 解析 meta_data

    /**
     * The first call parses meta_data with Gson and caches the result, and later calls return the
     * cache. On a parse exception an empty FileMetaData is cached and logged once, so that failure
     * never yields null. A null or empty meta_data makes Gson return null, which leaves the cache
     * empty, so parsing is retried on each call. fastjson serializes through getters, so toString
     * also calls this method.
     */
    public FileMetaData getMetaData() {
        try {
            if (mFileMetaData == null) {
                mFileMetaData = new Gson().fromJson(meta_data, FileMetaData.class);
            }
        } catch (Exception e) {
            mFileMetaData = new FileMetaData();
            Log.d("SmartCloud", "getMetaData error : " + e.getMessage());
        }

        return mFileMetaData;
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
