/*
 * Serializable record of a screen's reported shadow: a uid, an integer version and the raw
 * shadow_reported JSON string. getShadowReport parses that string with fastjson into a
 * ShadowReport the first time it is asked. It caches the result in a transient field, so later
 * calls return the same object.
 */
package com.selsarix.mitee.http.data.device;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

public class ScreenShadowData  implements Serializable {

    public String uid;
    public int shadow_version;
    public String shadow_reported;
    /**
     * Transient, so it is not serialized. After deserialization it is null again and gets rebuilt
     * on the next getShadowReport call.
     */
    private transient ShadowReport shadowReport;

    public ShadowReport getShadowReport() {
        try {
            // Parsing runs only while the cache is null. If shadow_reported is reassigned after
            // the first call, the older cached report keeps being returned.
            if (shadowReport == null) {
                shadowReport = JSON.parseObject(shadow_reported, ShadowReport.class);
            }
        } catch (Exception e) {
            // Any parse exception caches and returns an empty ShadowReport whose fields are all
            // null, so callers get an object rather than an exception.
            shadowReport = new ShadowReport();
        }
        return shadowReport;
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }

    public static class ShadowReport implements Serializable {
        //由 shadow_reported 的 JSON 解析而来，各字段均为字符串值
        public String support_mic;
        public String mic_state;
        public String voice_vol_min;
        public String voice_vol_max;
        public String voice_vol;
        public String media_vol_min;
        public String media_vol_max;
        public String media_vol;
        public String support_speaker;
        public String speaker_stat;

        @Override
        public String toString() {
            return JSON.toJSONString(this);
        }

    }
}
