/*
 * Assembles an event's parameter map from shared device fields, the caller's parameters and
 * send-time app fields. It then strips listed keys and null values and writes the result to the
 * debug log under "SSEventLog". The work runs inside a Runnable passed to the inherited submit.
 */
package com.selsarix.miitee.log.log;

import android.content.Context;

import com.selsarix.miitee.util.logger.SSLog;
import com.selsarix.miitee.util.logger.SmartConstans;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class UmengLogSubmit extends BaseLogSubmit {

    /**
     * Built once at class load, so device and build values are read only once; each event copies
     * this map rather than changing it.
     */
    private static final Map<String, String> commonMap = initCommonMap();

    public UmengLogSubmit(Context context) {
        super(context);
    }

    @Override
    public void event(final String eventId, final Map<String, String> params) {
        submit(new Runnable() {
            @Override
            public void run() {
                // Caller values overlay the common ones; for example, a caller "brand" replaces
                // the device brand.
                HashMap<String, String> dataMap = new HashMap<>(commonMap);
                if(params != null) {
                    dataMap.putAll(params);
                }
                appendPublicParams(dataMap);
                removeUmengUnSupportParams(dataMap);
                // Runs after the removal step, so appVersionName and pkg are kept even if null and
                // replace any caller values for those keys.
                fullfilParams(dataMap);
                SSLog.d("SSEventLog", ">>>> submit to [umeng], name=" + eventId + ", data=" + dataMap);
            }
        });
    }

    /**
     * Example: {file_name=a.mp4, page=null, brand=X} ends as {brand=X}, since file_name is a
     * listed key and page has a null value.
     */
    private void removeUmengUnSupportParams(Map<String, String> params) {
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        while(iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            if("account".equals(entry.getKey())
                    || "ss_device_id".equals(entry.getKey())
                    || "file_name".equals(entry.getKey())
                    || "file_size".equals(entry.getKey())
                    || "content_name".equals(entry.getKey())) {
                // Entries are removed through the iterator; removing them from the map during the
                // loop would throw ConcurrentModificationException.
                iterator.remove();
            } else if(entry.getValue() == null){
                // 删除值为空的参数
                SSLog.d("SSEventLog", "remove null value : " + entry.getKey());
                iterator.remove();
            }
        }
    }

    private void appendPublicParams(Map<String, String> dataMap) {
    }

    /**
     * What the common map leaves to the moment of sending, as the app's own log header has it: the
     * version name and the package.
     */
    private void fullfilParams(Map<String, String> params) {
        params.put("appVersionName", SmartConstans.getBuildInfo().displayVerName);
        params.put("pkg", context.getPackageName());
    }

    private static Map<String, String> initCommonMap() {
        Map<String, String> params = new HashMap<>();
        params.put("appVersion", String.valueOf(SmartConstans.getBuildInfo().versionCode));
        params.put("sysVersion", "Android" + SmartConstans.getPhoneInfo().androidVersion);
        params.put("brand", SmartConstans.getPhoneInfo().brand);
        params.put("model", SmartConstans.getPhoneInfo().model);
        params.put("deviceType", "mobile-android");
        return params;
    }
}
