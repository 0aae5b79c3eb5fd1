/*
 * One record entry: a session id string, a start time held as a long, and a title.
 */
package com.obleno.common.data;

/** An attended class in the learning record. */
public class GetLearnRecordData {
    private String sessionSn;
    private long startTime;
    private String title;

    public String getSessionSn() {
        return sessionSn;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getTitle() {
        return title;
    }
}
