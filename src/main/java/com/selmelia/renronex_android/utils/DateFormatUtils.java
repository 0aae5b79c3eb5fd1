/*
 * Formats epoch milliseconds in the device's default time zone and locale; each call builds a new
 * SimpleDateFormat, so the static methods share no formatter state.
 */
package com.selmelia.renronex_android.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Dates of cloud courses (milliseconds) as text. */
public class DateFormatUtils {
    /** e.g. 2024-05-01 19:30 */
    public static String dateFormater(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }

    /** e.g. 05/01 19:30 */
    public static String datesFormater(long time) {
        return new SimpleDateFormat("MM/dd HH:mm", Locale.getDefault()).format(new Date(time));
    }
}
