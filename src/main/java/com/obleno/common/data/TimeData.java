package com.obleno.common.data;

/** Server time (ms) and the start of the next instant class. */
public class TimeData {
    private long now;
    private long instantSessionTime;

    public long getNow() {
        return now;
    }

    public long getInstantSessionTime() {
        return instantSessionTime;
    }
}
