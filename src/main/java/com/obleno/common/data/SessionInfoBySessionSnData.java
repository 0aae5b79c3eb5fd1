/*
 * Holds the details of one session as plain fields filled through setters, and turns a few of them
 * into display text. dateToString, timeToString and datetimeToString each read sessionBeginDateTS
 * as epoch milliseconds and format it in the device's default time zone. sessionLevelString joins
 * the minimum and maximum level strings into one label. getSessionIntroductionCN picks between the
 * local and English introductions each time it is called instead of storing a choice. The class
 * implements Serializable, so its fields, including every per-language text, are written along
 * with it when sent through an object stream.
 */
package com.obleno.common.data;

import android.text.TextUtils;
import android.text.format.DateFormat;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SessionInfoBySessionSnData implements Serializable{
    private final String TAG = SessionInfoBySessionSnData.class.getSimpleName();
    public static final int ATTEND_STATUS_ABSENT = 0;
    public static final int ATTEND_STATUS_ATTENDED = 1;
    public static final int ATTEND_STATUS_NOT_START = 2;

    /**
     * Every field keeps its Java default until its setter runs: strings are null, numbers are 0
     * and canCancel is false. An unset begin timestamp therefore formats as the epoch instant
     * rather than failing.
     */
    private String lobbySn;
    private String sessionIntroductionEN;
    private String sessionIntroductionLocal;
    private String sessionIntroductionTW;
    private String sessionIntroductionCN;
    private String sessionTypeEN;
    private String sessionTypeTW;
    private String sessionTypeCN;
    private int sessionTypeSn;
    /**
     * The string dates and the numeric ...TS timestamps are set separately, and nothing in this
     * class keeps the two forms in agreement. All three formatting methods use only
     * sessionBeginDateTS.
     */
    private String sessionBeginDate;
    private String sessionEndDate;
    private long sessionBeginDateTS;
    private long sessionEndDateTS;
    private String sessionTitleEN;
    private String sessionTitleTW;
    private String sessionTitleCN;
    private String sessionTitleLocal;
    private int maxCount;
    private boolean canCancel;
    private String consultantSn;
    private String consultantImg;
    private String materialSn;
    private String materialImg;
    private String sessionLevel;
    private int sessionPeriod;
    private String sessionTypeLocal;
    private String sessionMinLevel;
    private String sessionMaxLevel;
    private int attend;
    private double usedPoint;
    private int noCancel;
    private int noOrder;
    private int checkInStatus;
    private int followConsultant ;

    public String getLobbySn() {
        return lobbySn;
    }

    public void setLobbySn(String lobbySn) {
        this.lobbySn = lobbySn;
    }

    public String getSessionintroductionEN() {
        return sessionIntroductionEN;
    }

    public void setSessionintroductionEN(String sessionintroductionEN) {
        this.sessionIntroductionEN = sessionintroductionEN;
    }

    public String getSessionTitleLocal() {
        return sessionTitleLocal;
    }

    public void setSessionTitleLocal(String sessionTitleLocal) {
        this.sessionTitleLocal = sessionTitleLocal;
    }


    public String getSessionTypeLocal() {
        return sessionTypeLocal;
    }

    public void setSessionTypeLocal(String sessionTypeLocal) {
        this.sessionTypeLocal = sessionTypeLocal;
    }
    public String getSessionIntroductionLocal() {
        return sessionIntroductionLocal;
    }

    public void setSessionIntroductionLocal(String sessionIntroductionLocal) {
        this.sessionIntroductionLocal = sessionIntroductionLocal;
    }



    /**
     * Uses Android's DateFormat with a four-digit year, two-digit month and day separated by
     * slashes, then the short weekday name. The weekday text follows the device locale, so it
     * appears in the user's language.
     */
    public String dateToString() {
        return DateFormat.format("yyyy/MM/dd EEE", new Date(sessionBeginDateTS)).toString();
    }

    /**
     * Gives only the 24-hour clock time of the begin timestamp, so an afternoon start shows as
     * 13:05, not 1:05. A new SimpleDateFormat is built on each call, so no formatter instance is
     * shared between calls.
     */
    public String timeToString() {
        return new SimpleDateFormat("HH:mm").format(new Date(sessionBeginDateTS));
    }

    /**
     * Combines the date and time patterns above into one string taken from the same timestamp. The
     * weekday name comes from the default locale, since no Locale is passed to SimpleDateFormat.
     */
    public String datetimeToString() {
        return new SimpleDateFormat("yyyy/MM/dd EEE HH:mm").format(new Date(sessionBeginDateTS));
    }

    /**
     * sessionMinLevel must be non-null because equals is called on it; a null sessionMaxLevel only
     * fails the comparison and is printed as "null". Equal bounds collapse to one value: min "3"
     * and max "3" give "Lv 3", while min "3" and max "5" give "Lv 3 - 5". The comparison is
     * between strings, so "3" and "03" count as different levels.
     */
    public String sessionLevelString() {
        if (sessionMinLevel.equals(sessionMaxLevel)) {
            return "Lv " + sessionMinLevel;
        }
        return "Lv " + sessionMinLevel + " - " + sessionMaxLevel;
    }



    public String getSessionBeginDate() {
        return sessionBeginDate;
    }

    public void setSessionBeginDate(String sessionBeginDate) {
        this.sessionBeginDate = sessionBeginDate;
    }

    public long getSessionBeginDateTS() {
        return sessionBeginDateTS;
    }

    public void setSessionBeginDateTS(long sessionBeginDateTS) {
        this.sessionBeginDateTS = sessionBeginDateTS;
    }

    public String getSessionEndDate() {
        return sessionEndDate;
    }

    public void setSessionEndDate(String sessionEndDate) {
        this.sessionEndDate = sessionEndDate;
    }

    public long getSessionEndDateTS() {
        return sessionEndDateTS;
    }

    public void setSessionEndDateTS(long sessionEndDateTS) {
        this.sessionEndDateTS = sessionEndDateTS;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    /**
     * Returns the flag exactly as setCanCancel stored it; nothing here derives it from noCancel or
     * from the session times.
     */
    public boolean canCancel() {
        return canCancel;
    }

    public void setCanCancel(boolean canCancel) {
        this.canCancel = canCancel;
    }

    public String getSessionTitleEN() {
        return sessionTitleEN;
    }

    public void setSessionTitleEN(String sessionTitleEN) {
        this.sessionTitleEN = sessionTitleEN;
    }

    public String getSessionTitleTW() {
        return sessionTitleTW;
    }

    public void setSessionTitleTW(String sessionTitleTW) {
        this.sessionTitleTW = sessionTitleTW;
    }

    public String getSessionTitleCN() {
        return sessionTitleLocal;
    }

    public void setSessionTitleCN(String sessionTitleCN) {
        this.sessionTitleCN = sessionTitleCN;
    }

    public String getSessionIntroductionTW() {
        return sessionIntroductionTW;
    }

    public void setSessionIntroductionTW(String sessionIntroductionTW) {
        this.sessionIntroductionTW = sessionIntroductionTW;
    }

    /**
     * Returns the local introduction when it is not null, not empty, and not the placeholder "n/a"
     * in any letter case; otherwise it returns the English introduction, which may itself be null.
     * For example, a local value of "N/A" falls back to English. A local value of a single space
     * is returned as is, because TextUtils.isEmpty does not trim.
     */
    public String getSessionIntroductionCN() {
        if (!TextUtils.isEmpty(sessionIntroductionLocal) && !sessionIntroductionLocal.equalsIgnoreCase("n/a")) {
            return sessionIntroductionLocal;
        }
        return sessionIntroductionEN;
    }

    public void setSessionIntroductionCN(String sessionIntroductionCN) {
        this.sessionIntroductionCN = sessionIntroductionCN;
    }

    public String getSessionTypeEN() {
        return sessionTypeEN;
    }

    public void setSessionTypeEN(String sessionTypeEN) {
        this.sessionTypeEN = sessionTypeEN;
    }

    public int getSessionTypeSn() {
        return sessionTypeSn;
    }

    public void setSessionTypeSn(int sessionTypeSn) {
        this.sessionTypeSn = sessionTypeSn;
    }

    public String getSessionTypeTW() {
        return sessionTypeTW;
    }

    public void setSessionTypeTW(String sessionTypeTW) {
        this.sessionTypeTW = sessionTypeTW;
    }

    public String getSessionTypeCN() {
        return sessionTypeLocal;
    }

    public void setSessionTypeCN(String sessionTypeCN) {
        this.sessionTypeCN = sessionTypeCN;
    }

    public String getConsultantSn() {
        return consultantSn;
    }

    public void setConsultantSn(String consultantSn) {
        this.consultantSn = consultantSn;
    }

    public String getConsultantImg() {
        return consultantImg;
    }

    public void setConsultantImg(String consultantImg) {
        this.consultantImg = consultantImg;
    }

    public String getMaterialSn() {
        return materialSn;
    }

    public void setMaterialSn(String materialSn) {
        this.materialSn = materialSn;
    }

    public String getMaterialImg() {
        return materialImg;
    }

    public void setMaterialImg(String materialImg) {
        this.materialImg = materialImg;
    }

    public String getSessionLevel() {
        return sessionLevel;
    }

    public void setSessionLevel(String sessionLevel) {
        this.sessionLevel = sessionLevel;
    }

    public double getUsedPoint() {
        return usedPoint;
    }

    public void setUsedPoint(double usedPoint) {
        this.usedPoint = usedPoint;
    }

    public int getNoOrder() {
        return noOrder;
    }

    public void setNoOrder(int noOrder) {
        this.noOrder = noOrder;
    }

    public int getNoCancel() {
        return noCancel;
    }

    public void setNoCancel(int noCancel) {
        this.noCancel = noCancel;
    }

    public int getCheckInStatus() {
        return checkInStatus;
    }

    public void setCheckInStatus(int checkInStatus) {
        this.checkInStatus = checkInStatus;
    }

    public int getSessionPeriod() {
        return sessionPeriod;
    }

    public void setSessionPeriod(int sessionPeriod) {
        this.sessionPeriod = sessionPeriod;
    }


    public int getAttend() {
        return attend;
    }

    public void setAttend(int attend) {
        this.attend = attend;
    }

    public int getFollowConsultant()
    {
        return followConsultant;
    }

    public void setFollowConsultant (int followConsultant)
    {
        this.followConsultant = followConsultant;
    }

    public String getSessionMinLevel() {
        return sessionMinLevel;
    }

    public void setSessionMinLevel(String sessionMinLevel) {
        this.sessionMinLevel = sessionMinLevel;
    }

    public String getSessionMaxLevel() {
        return sessionMaxLevel;
    }

    public void setSessionMaxLevel(String sessionMaxLevel) {
        this.sessionMaxLevel = sessionMaxLevel;
    }
}
