/*
 * Formats lesson start and end times for display and counts contract service days from millisecond
 * timestamps. The formatters use the device's default time zone, print any exception and return
 * whatever was built so far. The day counters work in whole days of 86,400,000 ms.
 */
package com.selmelia.renronex_android.utils;

import com.selmelia.business.module.startup.StartUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class LessonUtils {

    /**
     * Returns {date, time range}. Slot 0 holds the start date as yyyy/M/dd when starttime > 0.
     * Slot 1 holds "HH:mm-HH:mm" built from starttime and endtime when endtime > 0. A slot whose
     * condition fails stays null; for a 09:05 to 10:30 lesson, slot 1 is "09:05-10:30".
     */
    public static String[] getMMddHHmmstrByPersonals(long starttime, long endtime) {
        String[] result = new String[2];
        try {
            if (starttime > 0) {
                Calendar calendarTime = Calendar.getInstance();
                calendarTime.setTimeInMillis(starttime);
                SimpleDateFormat simpleMDD = new SimpleDateFormat("yyyy/M/dd");
                result[0] = String.format("%1$s", simpleMDD.format(calendarTime.getTime()));
            }

            if (endtime > 0) {
                String result2;
                Calendar calendarTime = Calendar.getInstance();
                calendarTime.setTimeInMillis(starttime);
                SimpleDateFormat simpleHHMM = new SimpleDateFormat("HH:mm");
                result[1] = simpleHHMM.format(calendarTime.getTime());

                calendarTime.setTimeInMillis(endtime);
                SimpleDateFormat simple = new SimpleDateFormat("HH:mm");
                result2 = simple.format(calendarTime.getTime());
                result[1] = result[1] + "-" + result2;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Builds a single string "yyyy/M/dd HH:mm-HH:mm". If only endtime is positive, the result
     * starts with the dash, e.g. "-10:30". If neither is positive, the result is empty.
     */
    public static String getMMddHHmmstrByPersonal(long starttime, long endtime) {
        String result = "";
        try {
            if (starttime > 0) {

                Calendar calendarTime = Calendar.getInstance();
                calendarTime.setTimeInMillis(starttime);
                SimpleDateFormat simpleMDD = new SimpleDateFormat("yyyy/M/dd");
                SimpleDateFormat simpleHHMM = new SimpleDateFormat("HH:mm");
                result = String.format("%1$s %2$s", simpleMDD.format(calendarTime.getTime()), simpleHHMM.format(calendarTime.getTime()));

            }

            if (endtime > 0) {
                String result2;
                Calendar calendarTime = Calendar.getInstance();
                calendarTime.setTimeInMillis(endtime);
                SimpleDateFormat simple = new SimpleDateFormat("HH:mm");
                result2 = simple.format(calendarTime.getTime());
                result = result + "-" + result2;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return result;
    }

    public static String getSessionTypeName(int sessionType){
        return StartUtils.Companion.getNameBySessionType(sessionType);
    }


    public static long getContractServiceTotalDays(long startTime,long endTime){
        // Integer division drops partial days and the +1 counts both ends, so equal times give 1
        // and a 36-hour span gives 2.
        long totalServiceDays = (endTime-startTime)/86400000+1;
        return totalServiceDays;
    }

    public static long getContractServiceRemindDays(long startTime,long endTime){
        long nowDayTime = System.currentTimeMillis();
        long totalServiceDays = (endTime-startTime)/86400000+1;
        long remaingDay;

        // Before the start, the full length is returned. After it, the remaining time is rounded
        // up, so 1.2 days left gives 2 and 1.5 days past the end gives -1.
        if (nowDayTime<startTime){
            remaingDay = totalServiceDays;
        } else {
            double difftime = (double)(endTime - nowDayTime) / (double)(24 * 60 * 60 * 1000);
            remaingDay = (long) Math.ceil(difftime);
        }

        return remaingDay;
    }
}
