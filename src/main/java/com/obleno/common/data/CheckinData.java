/*
 * Read-only holder of a check-in reply: a success flag and an integer status code.
 */
package com.obleno.common.data;

/** Result of a class check-in. */
public class CheckinData {
    private boolean result;
    private int checkInStatus;

    public boolean isResult() {
        return result;
    }

    public int getCheckInStatus() {
        return checkInStatus;
    }
}
