/*
 * Read-only class entry with a session id string, a start time held as a long, and an integer
 * session type code.
 */
package com.obleno.common.data;

/** A class on the time line. */
public class TimeLineData {
    private String sessionSn;
    private long startTime;
    private int sessionType;

    public String getSessionSn() {
        return sessionSn;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getSessionType() {
        return sessionType;
    }
}
