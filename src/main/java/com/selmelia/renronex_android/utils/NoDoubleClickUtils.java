package com.selmelia.renronex_android.utils;

/** Tells a second tap within a short time from the first. */
public class NoDoubleClickUtils {
    private static final long MIN_INTERVAL_MS = 500;
    private static long lastClickTime;

    public static synchronized boolean isDoubleClick() {
        long now = System.currentTimeMillis();
        boolean isDouble = now - lastClickTime < MIN_INTERVAL_MS;
        lastClickTime = now;
        return isDouble;
    }
}
