/*
 * Date and time helpers that turn epoch milliseconds into local-midnight day stamps,
 * server-aligned "now" values and display strings filled into string resources. Day-level methods
 * such as isToday, getNextDayMS and getMonthByMS all go through getDateByMS, which drops the time
 * of day by formatting and reparsing. setServerTime stores an offset in static state that
 * getRealNowTime and getDiffTime read, so it must run before they return server-aligned values.
 * Most formatters return an empty string for non-positive input, and helpers that catch an
 * exception fall back to "" or 0.
 */
package com.selmelia.renronex_android.utils;

import android.content.Context;
import android.text.TextUtils;

import com.selmelia.sessionroomlibrary.base.LogUtil;
import com.selmelia.renronex_android.R;
import com.renronex.utils.SharedPreferenceUtil.SettingUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalendarUtils {

    /**
     * Shared formatter that each method here reassigns to a new yyyy/MM/dd instance right before
     * using it, so no method relies on an earlier call having set it; it is null until the first
     * such call.
     */
    public static SimpleDateFormat DATE_FORMAT;
    public static final String DATE_FORMAT_YYYYMMDD = "yyyy/MM/dd";

    public static final long ONE_SECOND_MILLISECOND = 1000L;
    public static final long ONE_MINUTE_MILLISECOND = ONE_SECOND_MILLISECOND * 60;
    public static final long THREE_MINUTE_MILLISECOND = ONE_MINUTE_MILLISECOND * 3;
    public static final long TEN_MINUTE_MILLISECOND = ONE_MINUTE_MILLISECOND * 10;
    public static final long HALF_HOUR_MILLISECOND = ONE_MINUTE_MILLISECOND * 30;
    public static final long ONE_HOUR_MILLISECOND = ONE_MINUTE_MILLISECOND * 60;
    public static final long ONE_DAY_MILLISECOND = ONE_HOUR_MILLISECOND * 24;

    public static long getNowTime() {
        Date date = new Date();
        return date.getTime();
    }

    public static long getCalendarEndTime() {
        return getNowTime() + (ONE_DAY_MILLISECOND * 365);
    }

    /**
     * Server time minus device time in milliseconds; it stays 0 until setServerTime receives a
     * positive value, and until then getRealNowTime equals device time.
     */
    private static long server_diff_time = 0;

    /**
     * A serverTime of 0 or below leaves the previous offset in place. Example: serverTime
     * 1,000,500 with a device clock of 1,000,000 stores 500, so later device readings are moved
     * 500 ms forward.
     */
    public static void setServerTime(long serverTime) {
        if (serverTime > 0) {
            Date date = new Date();
            server_diff_time = serverTime - date.getTime();
            LogUtil.d("TimeLog", "serverTime = " + serverTime + " ; date.getTime() = " + date.getTime() + " ; server_diff_time = " + server_diff_time);
        }
    }

    public static long getRealNowTime(){
        Date date = new Date();
        return date.getTime() + server_diff_time;
    }


    /*
    *@param lessonsTime milliseconds
    * */
    public static long getDiffTime(long lessonsTime) {
        long realNowTime = getRealNowTime();
        // Positive while the lesson is still ahead of the server-adjusted now, negative once it
        // has passed.
        long diffTime = lessonsTime - realNowTime;
        LogUtil.d("TimeLog", "lessonsTime = " + lessonsTime + "; realNowTime = " + getNowTime() + " ; diffTime = " + diffTime);
        return diffTime;
    }

    public static long getTomorrowDateTime() {
        return getNextDayMS(getNowTime());
    }

    /**
     * Takes the local midnight of the day containing ms and adds 24 hours, which gives the next
     * day's midnight; returns 0 if an exception is caught.
     */
    public static long getNextDayMS(long ms) {
        long tomorrowDateTime = 0;
        try {
            Date date = getDateByMS(ms);
            tomorrowDateTime = date.getTime() + ONE_DAY_MILLISECOND;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tomorrowDateTime;
    }

    /**
     * Drops the time of day by formatting to yyyy/MM/dd and parsing the result back, which yields
     * local midnight of that day. If parsing fails, the untruncated Date built from ms is
     * returned.
     */
    public static Date getDateByMS(long ms) {
        Date date = new Date(ms);
        try {
            DATE_FORMAT = new SimpleDateFormat(DATE_FORMAT_YYYYMMDD);
            String tempDate = DATE_FORMAT.format(date);
            date = DATE_FORMAT.parse(tempDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static Date getTodayDate() {
        return getDateByMS(getNowTime());
    }

    /**
     * Returns the current moment, except from 23:25 through 23:59, when it rolls forward to the
     * next hour. Example: at 23:40:15, adding one hour gives 00:40:15 on the next day, and zeroing
     * minutes and seconds gives 00:00:00.
     */
    public static Date getQuickBookingDate() {
        Calendar calendarTime = Calendar.getInstance();
        calendarTime.clear();
        calendarTime.setTimeInMillis(getNowTime());
        int hours = calendarTime.get(Calendar.HOUR_OF_DAY);
        int minute = calendarTime.get(Calendar.MINUTE);

        if (hours >= 23 && minute >= 25) {//23:25 換到下1個小時
            calendarTime.add(Calendar.HOUR, 1);
            calendarTime.set(Calendar.MINUTE, 0);
            calendarTime.set(Calendar.SECOND, 0);
        }
        return calendarTime.getTime();
    }

    /**
     * Both sides pass through getDateByMS, so equal midnight stamps mean the same local calendar
     * day on the device clock, not the server-adjusted one.
     */
    public static boolean isToday(long ms) {
        Date dateMS = getDateByMS(ms);
        Date todayDate = getTodayDate();
        return dateMS.getTime()  == todayDate.getTime();
    }

    /**
     * Formats month, day and full weekday name in the app's language, splits on spaces, and passes
     * the first three parts to a string resource. Example: month 3, day 5 gives the parts "3", "5"
     * and the weekday name.
     */
    public static String getMMddEEEstr(Context context, long timeInMillis){
        String time = "";
        if(timeInMillis > 0){
            try{
                Calendar calendarTime = Calendar.getInstance();
                calendarTime.setTimeInMillis(timeInMillis);
                SimpleDateFormat simple = new SimpleDateFormat("M d EEEE", SettingUtils.getAppLanguage(context));
                String[] tmpList = simple.format(calendarTime.getTime()).split(" ");
                time = context.getResources().getString(R.string.subscribe_class_info_list_time,tmpList[0],tmpList[1],tmpList[2]);
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        return time;
    }

    public static String getMMstr(Context context, long timeInMillis){
        String time = "";
        if(timeInMillis > 0) {
            try{
                Calendar calendarTime = Calendar.getInstance();
                calendarTime.setTimeInMillis(timeInMillis);
                SimpleDateFormat simple = new SimpleDateFormat("M");
                String tmp = simple.format(calendarTime.getTime());
                time = context.getResources().getString(R.string.calendar_month,tmp);
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
        return time;
    }


    public static String getHHmmDateFormat(long timeInMillis){
        String time = "";
        try{
            Date date = new Date(timeInMillis);
            SimpleDateFormat simple = new SimpleDateFormat("HH:mm");
            time = simple.format(date);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return time;
    }

    /**
     * Reuses the resource from getMMddEEEstr, so the third slot receives HH:mm instead of a
     * weekday name.
     */
    public static String getMMddHHmmstr(Context context, long timeInMillis){
        String time = "";
        if(timeInMillis > 0){
            try{
                Calendar calendarTime = Calendar.getInstance();
                calendarTime.setTimeInMillis(timeInMillis);
                SimpleDateFormat simple = new SimpleDateFormat("M d HH:mm");
                String[] tmpList = simple.format(calendarTime.getTime()).split(" ");
                time = context.getResources().getString(R.string.subscribe_class_info_list_time,tmpList[0],tmpList[1],tmpList[2]);
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        return time;
    }

    /**
     * Context-free variant that returns the pattern text as is; for example, month 3, day 5 at
     * 9:07 gives 3/5 09:07.
     */
    public static String getMMddHHmmstr(long timeInMillis){
        String time = "";
        if(timeInMillis > 0){
            try{
                Calendar calendarTime = Calendar.getInstance();
                calendarTime.setTimeInMillis(timeInMillis);
                SimpleDateFormat simple = new SimpleDateFormat("M/d HH:mm");
                time = simple.format(calendarTime.getTime());
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        return time;
    }

    public static String getyyyyMstr(Context context,long timeInMillis){
        String time = "";
        if(timeInMillis > 0){
            try{
                Calendar calendarTime = Calendar.getInstance();
                calendarTime.setTimeInMillis(timeInMillis);
                SimpleDateFormat simple = new SimpleDateFormat("yyyy M");
                String[] tmpList = simple.format(calendarTime.getTime()).split(" ");
                time = context.getResources().getString(R.string.calendar_year_month,tmpList[0],tmpList[1]);
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        return time;
    }

    public static String getyyyyMdstr(Context context, long timeInMillis){
        String time = "";
        if(timeInMillis > 0){
            try{
                Calendar calendarTime = Calendar.getInstance();
                calendarTime.setTimeInMillis(timeInMillis);
                SimpleDateFormat simple = new SimpleDateFormat("yyyy M d");
                String[] tmpList = simple.format(calendarTime.getTime()).split(" ");
                time = context.getResources().getString(R.string.calendar_year_month_day,tmpList[0],tmpList[1],tmpList[2]);
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        return time;
    }

    /**
     * Converts the 1-based month to Calendar's 0-based index and sets day 1. Only year, month and
     * date are set, so the time of day stays at the current time. Returns null only if an
     * exception is caught.
     */
    public static Date getDate(int year, int month) {
        Date daysDate = null;
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, month - 1, 1);
            daysDate = calendar.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return daysDate;
    }

    /**
     * Joins the calendar day of ms with an HH:mm string, such as the slot strings in ActionUtils,
     * and parses the result. Example: any stamp on a day plus "13:30" gives that day at 13:30
     * local time. Returns 0 if the joined text does not parse.
     */
    public static long getMSByMSAndHHmm(long ms, String lessonsTime) {
        long newMilliseconds = 0;
        try {
            DATE_FORMAT = new SimpleDateFormat(DATE_FORMAT_YYYYMMDD);
            String tempDate = DATE_FORMAT.format(getDateByMS(ms));

            String newString = tempDate + " " + lessonsTime;
            SimpleDateFormat simple = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            Date newDate = simple.parse(newString);
            newMilliseconds = newDate.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newMilliseconds;
    }

    public static boolean isSameMonth(long ms1, int mon2) {
        return getMonthByMS(ms1) == mon2;
    }

    /**
     * Returns a 1-based month of the local day, so isSameMonth expects mon2 in 1..12 as well.
     */
    public static int getMonthByMS(long ms) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getDateByMS(ms));
        return calendar.get(Calendar.MONTH) + 1;
    }

    /**
     * Remainder after whole days since the epoch, which is the time of day measured in UTC.
     * Example: 90,000,000 % 86,400,000 = 3,600,000, one hour past UTC midnight.
     */
    public static long getHHmmMillisecond(long milliseconds) {
        return milliseconds % CalendarUtils.ONE_DAY_MILLISECOND;
    }

    public static String getDateTimeStrForTimeInMillis(long timeInMillis) {
        String date = "";

        if (timeInMillis > 0) {
            try {
                Calendar calendarTime = Calendar.getInstance();
                calendarTime.setTimeInMillis(timeInMillis);
                DATE_FORMAT = new SimpleDateFormat(DATE_FORMAT_YYYYMMDD);
                date = DATE_FORMAT.format(calendarTime.getTime());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return date;
    }

    /**
     * Inverse of getDateTimeStrForTimeInMillis: parses a yyyy/MM/dd string to local midnight and
     * returns 0 for null, empty or unparsable input.
     */
    public static long getTimeInMillisForDate(String date) {
        long result = 0;
        try{
            if (!TextUtils.isEmpty(date)) {
                Calendar calendarTime = Calendar.getInstance();
                DATE_FORMAT = new SimpleDateFormat(DATE_FORMAT_YYYYMMDD);
                calendarTime.setTime(DATE_FORMAT.parse(date));
                result = calendarTime.getTimeInMillis();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Device time minus differenceMS is converted to whole seconds before the comparison, so
     * timeInMillis is compared as seconds; a value of 0 always yields true. Example: now 1,000,000
     * ms with differenceMS 0 gives 1000, so timeInMillis 900 returns false and 1500 returns true.
     */
    public static boolean checkTime(long timeInMillis, long differenceMS) {
        boolean result = true;
        if (timeInMillis != 0) {
            Date now = new Date();
            if ((now.getTime() - differenceMS) / 1000 >= timeInMillis) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Like getyyyyMdstr, but pads a month or day below 10 with a leading zero, so month 3, day 5
     * fills the resource with "03" and "05".
     */
    public static String getyyyyMdstrByPersonal(Context context, long timeInMillis){
        String time = "";
        if(timeInMillis > 0){
            try{
                Calendar calendarTime = Calendar.getInstance();
                calendarTime.setTimeInMillis(timeInMillis);
                SimpleDateFormat simple = new SimpleDateFormat("yyyy M d");
                String[] tmpList = simple.format(calendarTime.getTime()).split(" ");
                String mouth = tmpList[1];
                if(Integer.parseInt(mouth) < 10){
                    mouth = "0" + mouth;
                }
                String day = tmpList[2];
                if(Integer.parseInt(day) < 10){
                    day = "0" + day;
                }
                time = context.getResources().getString(R.string.msg_calendar_year_month_day2,tmpList[0],mouth,day);
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        return time;
    }
}
