package com.selsarix.mitee.http.data.room.body;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

public class StopShareMediaBody implements Serializable {

    public String id;

    /**
     * This returns JSON.toJSONString output rather than a hand-built field list.
     */
    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }

}
