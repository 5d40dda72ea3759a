/*
 * Converts dp to pixels with the context's density and forwards screen sizes to ScreenUtils. Width
 * and height follow the current orientation, and the real height includes the system bars.
 */
package com.selsarix.miitee.util;

import android.content.Context;

public class DimensUtils {

    /**
     * Rounds to the nearest pixel: 16dp at density 2.625 gives 42.
     */
    public static int dp2Px(Context context, float dp) {
        // The cast truncates, so adding 0.5 turns it into rounding for positive values.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getDeviceWidth(Context context) {
        return ScreenUtils.getScreenWidth(context);
    }

    public static int getDeviceHeight(Context context) {
        return ScreenUtils.getScreenHeight(context);
    }

    public static int getDeviceRealHeight(Context context) {
        return ScreenUtils.getRealHeight(context);
    }
}
