/*
 * Turns request failures and arbitrary messages into Throwable objects and hands them to Bugly's
 * CrashReport as caught exceptions, so they are reported without crashing the app. The log methods
 * forward tagged lines to BuglyLog at the matching level. The request variants serialize the
 * StatusCode with Gson and join it with the URL, and with the device id and raw response when
 * those are given, into one multi-line message.
 */
package com.renronex.manager;

import com.google.gson.Gson;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;
import com.tutortool.base.StatusCode;

public class BuglyManager {

    public static void postRequestException(String requestUrl, final StatusCode statusCode) {

        Gson gson = new Gson();
        // The status code is serialized to JSON so that its fields appear in the report text.
        String resp = gson.toJson(statusCode);

        final String exceptionMsg = String.format("\n request url : %s \n statusCode : %s", requestUrl, resp);

        // The Throwable is built here and never thrown, so its stack trace points at this helper
        // rather than at the caller whose request failed.
        Throwable exception = new Throwable(exceptionMsg);

        CrashReport.postCatchedException(exception);
    }

    public static void requestFailedException(String requestUrl, String response, final StatusCode statusCode) {

        Gson gson = new Gson();
        String resp = gson.toJson(statusCode);

        final String exceptionMsg = String.format("\n request url : %s \n response : %s \n statusCode: %s", requestUrl, response, resp);

        Throwable exception = new Throwable(exceptionMsg);

        CrashReport.postCatchedException(exception);
    }

    public static void requestFailedException(String requestUrl, String deviceId, String response, final StatusCode statusCode) {

        Gson gson = new Gson();
        String resp = gson.toJson(statusCode);

        final String exceptionMsg = String.format("\n request url : %s \n  deviceId : %s \n response : %s \n statusCode: %s", requestUrl, deviceId, response, resp);

        Throwable exception = new Throwable(exceptionMsg);

        CrashReport.postCatchedException(exception);
    }

    public static void postCustomException(String message) {

        Throwable exception = new Throwable(message);

        CrashReport.postCatchedException(exception);
    }

    /**
     * The caller's own throwable is posted unchanged, so it keeps its original stack trace.
     */
    public static void postCustomException(Throwable throwable) {

        CrashReport.postCatchedException(throwable);
    }

    public static void vLog(String tag, String log) {

        BuglyLog.v(tag, log);
    }

    public static void dLog(String tag, String log) {

        BuglyLog.d(tag, log);
    }

    public static void iLog(String tag, String log) {

        BuglyLog.i(tag, log);
    }

    public static void wLog(String tag, String log) {

        BuglyLog.w(tag, log);
    }

    public static void eLog(String tag, String log) {

        BuglyLog.e(tag, log);
    }
}
