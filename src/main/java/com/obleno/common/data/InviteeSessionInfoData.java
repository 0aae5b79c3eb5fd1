/*
 * Holds the state of one invited session: who sent and received the invitation, the session serial
 * and sequence, its time and the time it can be entered, a status code and two progress flags. It
 * is a plain Serializable holder without logic, so instances can be passed as serialized objects.
 * Its status starts at 0, which equals STATUS_FAILED, until a caller sets it.
 */
package com.obleno.common.data;

import java.io.Serializable;

public class InviteeSessionInfoData implements Serializable {

    /**
     * Status codes for the status field; because an unset int is 0, a fresh instance already reads
     * as STATUS_FAILED.
     */
    public static final int STATUS_SUCCEED = 1;
    public static final int STATUS_FAILED = 0;


    private String fromSn;
    private String toSn;

    private String sessionSn;
    private int sponsorClientSn;

    private int sessionSeq;
    /**
     * sessionTime and canEnterTime are independent longs; nothing here checks that one comes
     * before the other.
     */
    private long sessionTime;
    private long canEnterTime;

    private int status;
    private boolean isFmsJointed;
    private boolean isSessionFinished;

    public String getFromSn() {
        return fromSn;
    }

    public void setFromSn(String fromSn) {
        this.fromSn = fromSn;
    }

    public String getToSn() {
        return toSn;
    }

    public void setToSn(String toSn) {
        this.toSn = toSn;
    }

    public String getSessionSn() {
        return sessionSn;
    }

    public void setSessionSn(String sessionSn) {
        this.sessionSn = sessionSn;
    }

    public int getSponsorClientSn() {
        return sponsorClientSn;
    }

    public void setSponsorClientSn(int sponsorClientSn) {
        this.sponsorClientSn = sponsorClientSn;
    }

    public int getSessionSeq() {
        return sessionSeq;
    }

    public void setSessionSeq(int sessionSeq) {
        this.sessionSeq = sessionSeq;
    }

    public long getSessionTime() {
        return sessionTime;
    }

    public void setSessionTime(long sessionTime) {
        this.sessionTime = sessionTime;
    }

    public long getCanEnterTime() {
        return canEnterTime;
    }

    public void setCanEnterTime(long canEnterTime) {
        this.canEnterTime = canEnterTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isFmsJointed() {
        return isFmsJointed;
    }

    /**
     * Setter names drop the "is" prefix of the field, so setFmsJointed and setSessionFinished pair
     * with isFmsJointed and isSessionFinished.
     */
    public void setFmsJointed(boolean fmsJointed) {
        isFmsJointed = fmsJointed;
    }

    public boolean isSessionFinished() {
        return isSessionFinished;
    }

    public void setSessionFinished(boolean sessionFinished) {
        isSessionFinished = sessionFinished;
    }
}
