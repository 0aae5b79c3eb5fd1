/*
 * Carries one booked session's summary as plain fields with getters and setters, and holds no
 * logic beyond storing values. It implements Serializable, so an instance can travel whole through
 * object streams or an Android Bundle, and the MGMInviteInfo it holds is written along with it.
 */
package com.obleno.common.data;

import java.io.Serializable;

public class SessionInfoData implements Serializable {

    public String getTitleLocal() {
        return titleLocal;
    }

    public void setTitleLocal(String titleLocal) {
        this.titleLocal = titleLocal;
    }

    private String titleLocal;
    private String lobbySn;
    private String consultantName;
    /**
     * These two fields begin with a capital letter, so their setters assign them without this.
     * They hold ready-made date text kept apart from the numeric startTime and endTime.
     */
    private String HumanStartDate;
    private String HumanEndDate;
    private int sessionType;
    private String title;
    private String titleEN;
    private String sessionSn;
    private String attendSn;
    private boolean canCancel;
    /**
     * The numeric times are set independently of the human-readable date strings, and nothing here
     * keeps the two pairs consistent.
     */
    private long startTime;
    private long endTime;
    /**
     * The point value is stored as a string, so a caller has to parse it before doing any
     * arithmetic.
     */
    private String usePoints;
    private String consultantSn;
    private String materialSn;
    private int status;

    /**
     * This object is serialized together with its owner, so any MGMInviteInfo stored here must be
     * serializable at runtime, or writing the whole SessionInfoData throws
     * NotSerializableException. A null value is written without trouble.
     */
    private MGMInviteInfo canShowMGMInviteInfo;

    public String getLobbySn() {
        return lobbySn;
    }

    public void setLobbySn(String lobbySn) {
        this.lobbySn = lobbySn;
    }

    public int getSessionType() {
        return sessionType;
    }

    public void setSessionType(int sessionType) {
        this.sessionType = sessionType;
    }

    public String getTitle() {
        return titleLocal;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUsePoints() {
        return usePoints;
    }

    public void setUsePoints(String usePoints) {
        this.usePoints = usePoints;
    }

    public String getAttendSn() {
        return attendSn;
    }

    public void setAttendSn(String attendSn) {
        this.attendSn = attendSn;
    }

    public String getSessionSn() {
        return sessionSn;
    }

    public void setSessionSn(String sessionSn) {
        this.sessionSn = sessionSn;
    }

    public boolean isCanCancel() {
        return canCancel;
    }

    public void setCanCancel(boolean canCancel) {
        this.canCancel = canCancel;
    }

    public String getConsultantSn() {
        return consultantSn;
    }

    public void setConsultantSn(String consultantSn) {
        this.consultantSn = consultantSn;
    }

    public String getMaterialSn() {
        return materialSn;
    }

    public void setMaterialSn(String materialSn) {
        this.materialSn = materialSn;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getHumanStartDate() {
        return HumanStartDate;
    }

    public void setHumanStartDate(String humanStartDate) {
        HumanStartDate = humanStartDate;
    }

    public String getHumanEndDate() {
        return HumanEndDate;
    }

    public void setHumanEndDate(String humanEndDate) {
        HumanEndDate = humanEndDate;
    }

    public String getTitleEN() {
        return titleEN;
    }

    public void setTitleEN(String titleEN) {
        this.titleEN = titleEN;
    }


    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getConsultantName() {
        return consultantName;
    }

    public void setConsultantName(String consultantName) {
        this.consultantName = consultantName;
    }

    /**
     * These accessor names drop the canShow prefix of the field they read and write.
     */
    public MGMInviteInfo getMGMInviteInfo() {return canShowMGMInviteInfo;}

    public void setMGMInviteInfo(MGMInviteInfo canShowMGMInviteInfo) {this.canShowMGMInviteInfo = canShowMGMInviteInfo;}
}
