/*
 * Response model for shared-file details: a list of per-file entries plus who shared them. Each
 * entry keeps its metadata as a raw JSON string and parses it into a FileMetaData lazily on first
 * request, caching the result for later calls.
 */
package com.selsarix.mitee.http.data.room.share;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.selsarix.mitee.http.data.room.FileMetaData;

import java.io.Serializable;
import java.util.List;

public class ShareFileDetailData implements Serializable {

    public List<ShareDetailInfo> details;

    public String share_from;

    @Override
    public String toString() {
        // Each entry in details prints through its own toString, so entries appear as JSON inside
        // this plain string.
        return "ShareFileDetailData{" +
                "details=" + details +
                ", share_from='" + share_from + '\'' +
                '}';
    }

    public static class ShareDetailInfo implements Serializable {

        public int file_type;
        public String content_type;
        public String creator;
        public String creator_uid;
        public long file_size;
        public int item_count;
        public String meta_data;
        public String presign_url;
        public String space_id;
        public String create_time;
        public String file_key;

        /**
         * Cache filled by getMetaData; a null value means no successful parse yet.
         */
        private FileMetaData xFileMetaData;

        /**
         * Because fastjson serializes public getters, the entry's toString also calls this method,
         * so printing an entry can trigger the parse.
         */
        public FileMetaData getMetaData() {
            try {
                if (xFileMetaData == null) {
                    xFileMetaData = JSON.parseObject(this.meta_data, FileMetaData.class);
                }
            } catch (Exception e) {
                // When parsing throws, an empty FileMetaData is stored and returned, so later
                // calls skip the parse and return that same empty object.
                xFileMetaData = new FileMetaData();
                Log.d("MiteeMedia", "getMetaData error : " + e.getMessage());
                e.printStackTrace();
            }
            return xFileMetaData;
        }

        @Override
        public String toString() {
            return JSON.toJSONString(this);
        }


    }


}
