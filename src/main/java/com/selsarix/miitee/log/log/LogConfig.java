/*
 * Maps event names to the tag they are logged under. Each name in commonTagLog gets
 * "smartscreen.event", and three other names get their own tags. getTag returns null for any name
 * that is not listed.
 */
package com.selsarix.miitee.log.log;

import java.util.HashMap;
import java.util.Map;

public class LogConfig {
    private static final String COMMON_LOG_TAG = "smartscreen.event";
    private static Map<String, String> u2CCTagParams;
    private static String[] commonTagLog = {
            "content_bank_add_content_success",
            "annotation_launch",
            "smart_screen_phone_app_launch",
            "applet_launch",
            "cast_load_duration",
            "cast_result",
            "connect_smart_screen_result",
            "subscribe_result",
            "unsubscribe_result",
            "subscription_page_show",
            "subscription_recommend_page_show",
            "content_preview_page_show",
            "subscription_block_clicked",
    };

    static {
        // This block sits below the commonTagLog initializer, and static initializers run in
        // textual order. If it were moved above, the loop in initConfig would see a null array and
        // throw.
        u2CCTagParams = initConfig();
    }

    public static String getTag(String event) {
        return u2CCTagParams.get(event);
    }

    private static Map<String, String> initConfig() {
        Map<String, String> u2CCTagParams = new HashMap<>();
        for (String s : commonTagLog) {
            u2CCTagParams.put(s, COMMON_LOG_TAG);
        }
        u2CCTagParams.put("laser_pointer_launch", "laser_pointer");
        u2CCTagParams.put("phone_mirror_launch", "phone_mirror");
        u2CCTagParams.put("white_board_edit_page_show", "white_board");
        return u2CCTagParams;
    }

}
