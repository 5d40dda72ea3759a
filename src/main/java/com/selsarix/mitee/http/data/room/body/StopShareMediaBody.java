package com.selsarix.mitee.http.data.room.body;

import com.alibaba.fastjson.a;

import java.io.Serializable;

public class StopShareMediaBody implements Serializable {

    public String id;

    /**
     * This returns a.toJSONString output rather than a hand-built field list.
     */
    @Override
    public String toString() {
        return a.toJSONString(this);
    }

}
