package com.selsarix.mitee.http.data.room.body;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

public class StartShareMediaBody implements Serializable {

    public String room_id;

    //文档标识
    public String media_uri;

    //文档标题
    public String title;

    //文档的初始状态
    public String media_state;

    /**
     * All four fields are null until assigned. toString returns JSON.toJSONString output.
     */
    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }

}
