package com.selmelia.renronex_android.sessioninfo.materialMp3;

import java.util.Locale;

/** Formats a play position as mm:ss. */
public class TimeHelper {
    /** position: the media player's position, in milliseconds */
    public static String convertMillisToTime(int position) {
        int seconds = position / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
