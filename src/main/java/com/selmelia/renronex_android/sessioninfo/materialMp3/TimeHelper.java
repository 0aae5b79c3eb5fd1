package com.selmelia.renronex_android.sessioninfo.materialMp3;

import java.util.Locale;

/**
 * Play time text of the mp3 bar.
 */
public class TimeHelper {
    /** Seconds as mm:ss. */
    public static String convertSecToTime(int seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
