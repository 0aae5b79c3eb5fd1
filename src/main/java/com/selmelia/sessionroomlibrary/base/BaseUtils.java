package com.selmelia.sessionroomlibrary.base;

import android.content.Context;

/**
 * Unit conversions for the room's views.
 */
public class BaseUtils {
    public static int convertDpToPixelInteger(float dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
