/*
 * Collects cast-outcome fields into one string map through chained setters, then submit copies
 * them into a LogParams and hands them to LogSubmit.event under the event id "cast_result".
 * Setters may be called in any order and repeated, and a later value for the same key replaces the
 * earlier one.
 */
package com.selsarix.miitee.log.log;

import java.util.HashMap;
import java.util.Map;

public class CastLogSubmit {
    private Map<String, String> params;

    public CastLogSubmit() {
        params = new HashMap<>();
    }

    public static CastLogSubmit newParams() {
        return new CastLogSubmit();
    }

    /**
     * Null arguments are stored here as null values, unlike withParam, which drops them.
     */
    public CastLogSubmit setCastResult(String pageName, String result, String errorMsg) {
        if (params != null) {
            params.put("page_name", pageName);
            params.put("cast_result", result);
            params.put("info", errorMsg);
        }
        return this;
    }

    public CastLogSubmit setCastAppletInfo(String appletName, String appletId) {
        if (params != null) {
            params.put("applet_name", appletName);
            params.put("applet_id", appletId);
        }
        return this;
    }

    public CastLogSubmit setCastFileInfo(String format, String name, String size) {
        if (params != null) {
            params.put("file_format", format);
            params.put("file_name", name);
            params.put("file_size", size);
        }
        return this;
    }


    public CastLogSubmit withParam(String key, String value) {
        if (key != null && value != null) {
            if (params != null) {
                params.put(key, value);
            }
        }
        return this;
    }

    /**
     * Copying into a new LogParams means later setter calls do not change a map that was already
     * submitted.
     */
    public void submit() {
        LogParams params = LogParams.newParams();
        params.append(this.params);
        LogSubmit.event("cast_result", params.getParams());
    }
}
