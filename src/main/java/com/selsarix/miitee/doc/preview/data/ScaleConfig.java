/*
 * Process-wide store of the last zoom scale, x/y offsets and page of each preview, keyed by a
 * string. Writers record state through `saveLastState`, readers fetch it with `getScaleEvent`, and
 * `reset` drops every entry.
 */
package com.selsarix.miitee.doc.preview.data;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.selsarix.miitee.event.ImageScaleEvent;

import java.util.concurrent.ConcurrentHashMap;

public class ScaleConfig {

    private static final ConcurrentHashMap<String, ImageScaleEvent> scaleStateMap = new ConcurrentHashMap<>();

    /**
     * An empty or null key records nothing. An existing entry is mutated in place, so an object
     * returned earlier by `getScaleEvent` for the same key shows the new values.
     */
    public synchronized static void saveLastState(String fromWhere, String key, float scale, float xOffset, float yOffset,int page) {
        Log.e("MiteeScale",fromWhere+" save key = " + key + ",scale = " + scale + " ,offsetX = " + xOffset + "offsetY = " + yOffset);
        if (!TextUtils.isEmpty(key)) {
            ImageScaleEvent imageScaleEvent = scaleStateMap.get(key);
            if (imageScaleEvent == null) {
                imageScaleEvent = new ImageScaleEvent();
                scaleStateMap.put(key, imageScaleEvent);
            }
            imageScaleEvent.scale = scale;
            imageScaleEvent.offset_x = xOffset;
            imageScaleEvent.offset_y = yOffset;
            imageScaleEvent.page = page;
        }
    }

    public static void reset() {
        scaleStateMap.clear();
    }

    /**
     * A missing key yields a fresh default `ImageScaleEvent` that is not put in the map, so later
     * saves do not update it.
     */
    public static ImageScaleEvent getScaleEvent(String key) {
        ImageScaleEvent scaleEvent = scaleStateMap.get(key);
        Log.e("MiteeScale","getScaleEvent =" + JSON.toJSONString(scaleEvent));
        if (scaleEvent == null) {
            scaleEvent = new ImageScaleEvent();
        }
        return scaleEvent;
    }
}
