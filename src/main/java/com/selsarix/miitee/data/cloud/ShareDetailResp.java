/*
 * Serializable share response made of a list of per-file details plus the share_from value.
 */
package com.selsarix.miitee.data.cloud;

import java.io.Serializable;
import java.util.List;

public class ShareDetailResp implements Serializable {
    public List<ShareDetailInfo> details;
    public String share_from;

    /**
     * One shared file's record; meta_data stays a raw string here, with no parsing step.
     */
    public static class ShareDetailInfo implements Serializable {

        public String file_key;
        public int file_type;
        public String content_type;
        public String creator;
        public String creator_uid;
        public String space_id;
        public String meta_data;

        public String id;
        public String create_time;
        public int item_count;
        public long file_size;

        /**
         * Lists key, type, content type, creator, space and meta_data only; id, creator_uid,
         * create_time, item_count and file_size are left out.
         */
        @Override
        public String toString() {
            return "ShareDetailInfo{" +
                    "file_key='" + file_key +
                    ", file_type=" + file_type +
                    ", content_type='" + content_type +
                    ", creator='" + creator +
                    ", space_id='" + space_id +
                    ", meta_data='" + meta_data +
                    '}';
        }
    }
}
