/*
 * Shared static sizing state for rendered preview pages, taken from the device screen when the
 * class is first loaded. `resetPicConfig` and `setSpeechModeConfig` overwrite `WIDTH` and
 * `HEIGHT`, so readers see whichever call ran last.
 */
package com.selsarix.miitee.doc.preview.data;

import com.selsarix.miitee.util.DimensUtils;
import com.selsarix.mitee.user.UserGlobal;

public class PreviewImgConfig {
    public static int WIDTH = DimensUtils.getDeviceWidth(UserGlobal.appContext);
    public static int HEIGHT = DimensUtils.getDeviceWidth(UserGlobal.appContext) * 9 / 16;
    public static int PREVIEW_WIDTH =  DimensUtils.getDeviceWidth(UserGlobal.appContext);
    public static int PREVIEW_HEIGHT = DimensUtils.getDeviceWidth(UserGlobal.appContext) * 9 / 16;

    public static boolean isSpeechMode = false;
    public static boolean needOverride = false;

    public static int SCREEN_W = DimensUtils.getDeviceWidth(UserGlobal.appContext);
    public static int SCREEN_H = DimensUtils.getDeviceRealHeight(UserGlobal.appContext);

    /**
     * Speech mode swaps to landscape (`WIDTH` is screen height, `HEIGHT` is screen width);
     * otherwise height is a 16:9 band of the width, e.g. a width of 1080 gives 1080*9/16 = 607 by
     * integer division.
     */
    public static void resetPicConfig(boolean speechMode) {
        WIDTH = speechMode ? SCREEN_H : SCREEN_W;
        HEIGHT = speechMode ? SCREEN_W : SCREEN_W * 9 / 16;
    }


    public static void setSpeechModeConfig() {
        WIDTH = 1920;
        HEIGHT = 1080;
    }
}
