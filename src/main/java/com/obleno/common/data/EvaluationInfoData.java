/*
 * Holds the details of one class session for an evaluation view: title, introduction, consultant,
 * class type, material, timing, attendance and rating state. It is a plain mutable holder with no
 * logic, so each getter returns exactly what its setter last stored. A new instance starts with
 * null strings, zero numbers and false flags until the caller fills it.
 */
package com.obleno.common.data;

public class EvaluationInfoData {

    private String title;
    private String introduction;
    private String consultantName;
    private String consultantSn;
    private String classType;
    private String materialSn;

    private int period;
    private int attendLevel;
    private int completeStatus;
    private int attendSesMinutes;
    private int attendSestime;

    /**
     * Session start and end are kept as long values, while attendDate further down is a String;
     * nothing in this class converts between these forms, so callers must keep them consistent
     * themselves.
     */
    private long sessionStartDate;
    private long sessionEndDate;

    private String attendDate;

    /**
     * sessionSn is a String here, while materialSn and consultantSn are also Strings; other
     * holders in this package store comparable serial numbers as int, so the types are not
     * interchangeable.
     */
    private String sessionSn;
    private boolean canSetRating;
    private boolean isAttend;
    private boolean isFavorite;

    public long getSessionStartDate() {
        return sessionStartDate;
    }

    public void setSessionStartDate(long sessionStartDate) {
        this.sessionStartDate = sessionStartDate;
    }

    public long getSessionEndDate() {
        return sessionEndDate;
    }

    public void setSessionEndDate(long sessionEndDate) {
        this.sessionEndDate = sessionEndDate;
    }

    public String getSessionSn() {
        return sessionSn;
    }

    public void setSessionSn(String sessionSn) {
        this.sessionSn = sessionSn;
    }

    /**
     * The getter is named canSetRating() rather than following the get/is pattern, so code that
     * looks up accessors by bean naming will not find it, though setCanSetRating still writes the
     * same field.
     */
    public boolean canSetRating() {
        return canSetRating;
    }

    public void setCanSetRating(boolean canSetRating) {
        this.canSetRating = canSetRating;
    }

    public String getAttendDate() {
        return attendDate;
    }

    public void setAttendDate(String attendDate) {
        this.attendDate = attendDate;
    }

    /**
     * attendSestime and attendSesMinutes are two separate ints with no derivation between them;
     * setting one leaves the other at its previous value, zero by default.
     */
    public int getAttendSestime() {
        return attendSestime;
    }

    public void setAttendSestime(int attendSestime) {
        this.attendSestime = attendSestime;
    }

    public int getAttendSesMinutes() {
        return attendSesMinutes;
    }

    public void setAttendSesMinutes(int attendSesMinutes) {
        this.attendSesMinutes = attendSesMinutes;
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getConsultantName() {
        return consultantName;
    }

    public void setConsultantName(String consultantName) {
        this.consultantName = consultantName;
    }

    public String getConsultantSn() {
        return consultantSn;
    }

    public void setConsultantSn(String consultantSn) {
        this.consultantSn = consultantSn;
    }

    public String getClassType() {
        return classType;
    }

    public void setClassType(String classType) {
        this.classType = classType;
    }

    public boolean isAttend() {
        return isAttend;
    }

    /**
     * The setter is named setIsAttend and takes the flag directly, pairing with isAttend() above;
     * the same pattern is used for isFavorite.
     */
    public void setIsAttend(boolean attend) {
        isAttend = attend;
    }

    public int getCompleteStatus() {
        return completeStatus;
    }

    public void setCompleteStatus(int completeStatus) {
        this.completeStatus = completeStatus;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public int getAttendLevel() {
        return attendLevel;
    }

    public void setAttendLevel(int attendLevel) {
        this.attendLevel = attendLevel;
    }

    public String getMaterialSn() {
        return materialSn;
    }

    public void setMaterialSn(String materialSn) {
        this.materialSn = materialSn;
    }
}
