/*
 * Wraps a string map that callers fill through chained append calls and read back with getParams.
 */
package com.selsarix.miitee.log.log;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 发送到 CC 的日志参数
 */
public class LogParams {

    private Map<String, String> params;

    private LogParams() {
        params = new HashMap<>();
    }

    public LogParams(String key, String value) {
        this();
        append(key, value);
    }

    public LogParams(Map<String, String> values) {
        this();
        append(values);
    }

    public static LogParams newParams() {
        return new LogParams();
    }

    /**
     * Skips a null or empty key and a null value, so append("k", null) leaves the map unchanged.
     */
    public LogParams append(String key, String value) {
        if (!TextUtils.isEmpty(key) && value != null) {
            params.put(key, value);
        }
        return this;
    }

    /**
     * Copies every entry as is, with no filtering, null values included.
     */
    public LogParams append(Map<String, String> values) {
        if(values != null) {
            params.putAll(values);
        }
        return this;
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<String, String> getParams() {
        return this.params;
    }
}
