/*
 * Holds a share link's token and URL plus an expiration that is 600 unless overwritten; prints
 * itself as JSON.
 */
package com.selsarix.mitee.http.data.room.share;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

public class CreateShareUrlData implements Serializable {

    public String token;
    public String url;
    public long expiration = 600L;

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
