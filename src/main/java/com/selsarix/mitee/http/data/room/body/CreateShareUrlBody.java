/*
 * Request body for creating a share link to a file. toString serializes it to JSON through
 * fastjson.
 */
package com.selsarix.mitee.http.data.room.body;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

/**
 * biz string
 * 从哪来的分享
 * share_from string
 * 分享來自哪裡，可傳空字串
 * expiration int
 * 文件有效時間(秒)
 * file_key string
 * 文件key
 */
public class CreateShareUrlBody implements Serializable {

    public String file_key;

    public String biz;
    /**
     * Defaults to an empty string, which the doc above allows.
     */
    public String share_from = "";
    /**
     * The default lifetime is 10 * 60 = 600 seconds, and the no-argument and file-key constructors
     * keep it.
     */
    public int expiration = 10 * 60;

    public CreateShareUrlBody() {
    }

    public CreateShareUrlBody(String file_key) {
        this.file_key = file_key;
    }

    /**
     * No constructor sets biz, so it stays null unless it is assigned directly.
     */
    public CreateShareUrlBody(String file_key, String share_from, int expiration) {
        this.file_key = file_key;
        this.share_from = share_from;
        this.expiration = expiration;
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
