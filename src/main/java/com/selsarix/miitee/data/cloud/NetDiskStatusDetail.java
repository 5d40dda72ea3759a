/*
 * Serializable record of two int activation fields, whose toString renders the object as JSON
 * through fastjson.
 */
package com.selsarix.miitee.data.cloud;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

// 网盘激活状态数据
public class NetDiskStatusDetail implements Serializable {
    public int is_active ;  // 是否已激活
    public int active_policy;  // 激活策略
    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
