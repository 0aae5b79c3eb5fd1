/*
 * Describes one recorded class session for listing and playback. It covers schedule strings,
 * consultant, titles and descriptions in several languages, the recording URL, file state,
 * attendance and completion codes. Attendance and completion are plain ints that match the
 * ATTEND_STATUS_ and COMPLETE_STATUS_ constants. The two formatting methods turn sessionStartDate,
 * held in seconds, into a weekday name in the app's language and an HH:mm clock time. The class is
 * Serializable, so the whole object can go through Java serialization.
 */
package com.obleno.common.data;

import android.content.Context;

import com.renronex.utils.SharedPreferenceUtil.SettingUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoInfoData implements Serializable {

    /**
     * Codes for completeStatus. The field starts at 0, which is COMPLETE_STATUS_NOT_FILLED.
     */
    public static final int COMPLETE_STATUS_NOT_FILLED = 0;
    public static final int COMPLETE_STATUS_FINISHED = 1;
    public static final int COMPLETE_STATUS_NOT_FINISHED = 2;

    /**
     * Codes for attend. An int field left unset is 0, so it reads as ATTEND_STATUS_ABSENT.
     */
    public static final int ATTEND_STATUS_ABSENT = 0;
    public static final int ATTEND_STATUS_ATTENDED = 1;
    public static final int ATTEND_STATUS_NOT_START = 2;

    private String classAttendDate;
    private String classEndTime;
    private String classStartTime;

    private String consultantName;
    private String consultantSn;
    private String description;
    private String descriptionCN;

    /**
     * Stored separately from description and descriptionCN. Nothing in this class chooses between
     * them.
     */
    private String descriptionLocal;

    public String getDescriptionLocal() {
        return descriptionLocal;
    }

    public void setDescriptionLocal(String descriptionLocal) {
        this.descriptionLocal = descriptionLocal;
    }

    private String fileDate;
    private int fileSn;
    private String fileType;
    private boolean fileGenerated;
    private int attend;
    private boolean isJoinNet;

    public boolean isCanShow() {
        return isCanShow;
    }

    public void setCanShow(boolean canShow) {
        isCanShow = canShow;
    }

    private boolean isCanShow;

    public boolean isTutorGlass() {
        return isTutorGlass;
    }

    public void setTutorGlass(boolean tutorGlass) {
        isTutorGlass = tutorGlass;
    }

    private boolean isTutorGlass;
    private String level;
    private String materialSn;
    private String recordingUrl;
    private String sessionSn;
    private int sessionType;
    private String title;
    private String titleTw;
    private String titleCn;

    /**
     * Stored separately from title, titleTw and titleCn. Nothing here chooses between them.
     */
    private String titleLocal;

    public String getTitleLocal() {
        return titleLocal;
    }

    public void setTitleLocal(String titleLocal) {
        this.titleLocal = titleLocal;
    }

    private int usePoint;
    private String videoBrand;

    /**
     * Both values are in seconds, as the formatters show by multiplying by 1000 before building a
     * Date. Only the start value is formatted here.
     */
    private long sessionEndDate;
    private long sessionStartDate;

    /**
     * Rating is off until set.
     */
    private boolean canSetRating = false;
    private int completeStatus = 0;

    /**
     * The value from SettingUtils.getAppLanguage is the locale, so "EEEE" gives the full weekday
     * name in the app's language rather than the device's. The result uses the device's default
     * time zone.
     */
    public String dateToString(Context con) {
        // 格式化日期
        SimpleDateFormat formatter =
                new SimpleDateFormat("EEEE", SettingUtils.getAppLanguage(con));
        //sessionStartDate is in seconds, converted to milliseconds
        return formatter.format(new Date(sessionStartDate * 1000l)).toString();
    }

    /**
     * The pattern uses a 24-hour clock with the default locale and time zone. Example: a
     * sessionStartDate of 3600 becomes 3600000 ms, one hour past the epoch, which prints "01:00"
     * when the time zone is UTC.
     */
    public String timeToString() {
        SimpleDateFormat formatter =
                new SimpleDateFormat("HH:mm");
        //sessionStartDate is in seconds, converted to milliseconds
        return formatter.format(new Date(sessionStartDate * 1000l)).toString();
    }

    public String getClassAttendDate() {
        return classAttendDate;
    }

    public void setClassAttendDate(String classAttendDate) {
        this.classAttendDate = classAttendDate;
    }

    public String getClassEndTime() {
        return classEndTime;
    }

    public void setClassEndTime(String classEndTime) {
        this.classEndTime = classEndTime;
    }

    public String getClassStartTime() {
        return classStartTime;
    }

    public void setClassStartTime(String classStartTime) {
        this.classStartTime = classStartTime;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescriptionCN() {
        return descriptionCN;
    }

    public void setDescriptionCN(String descriptionCN) {
        this.descriptionCN = descriptionCN;
    }

    public String getFileDate() {
        return fileDate;
    }

    public void setFileDate(String fileDate) {
        this.fileDate = fileDate;
    }

    public int getFileSn() {
        return fileSn;
    }

    public void setFileSn(int fileSn) {
        this.fileSn = fileSn;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public boolean isFileGenerated() {
        return fileGenerated;
    }

    public void setFileGenerated(boolean fileGenerated) {
        this.fileGenerated = fileGenerated;
    }

    public int getAttend() {
        return attend;
    }

    public void setAttend(int attend) {
        this.attend = attend;
    }

    public boolean isJoinNet() {
        return isJoinNet;
    }

    public void setIsJoinNet(boolean isJoinNet) {
        this.isJoinNet = isJoinNet;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getMaterialSn() {
        return materialSn;
    }

    public void setMaterialSn(String materialSn) {
        this.materialSn = materialSn;
    }

    public String getRecordingUrl() {
        return recordingUrl;
    }

    public void setRecordingUrl(String recordingUrl) {
        this.recordingUrl = recordingUrl;
    }

    public String getSessionSn() {
        return sessionSn;
    }

    public void setSessionSn(String sessionSn) {
        this.sessionSn = sessionSn;
    }

    public int getSessionType() {
        return sessionType;
    }

    public void setSessionType(int sessionType) {
        this.sessionType = sessionType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleTw() {
        return titleTw;
    }

    public void setTitleTw(String titleTw) {
        this.titleTw = titleTw;
    }

    public String getTitleCn() {
        return titleLocal;
    }

    public void setTitleCn(String titleCn) {
        this.titleCn = titleCn;
    }



    public int getUsePoint() {
        return usePoint;
    }

    public void setUsePoint(int usePoint) {
        this.usePoint = usePoint;
    }

    public String getVideoBrand() {
        return videoBrand;
    }

    public void setVideoBrand(String videoBrand) {
        this.videoBrand = videoBrand;
    }


    public long getSessionEndDate() {
        return sessionEndDate;
    }

    public void setSessionEndDate(long sessionEndDate) {
        this.sessionEndDate = sessionEndDate;
    }

    public long getSessionStartDate() {
        return sessionStartDate;
    }

    public void setSessionStartDate(long sessionStartDate) {
        this.sessionStartDate = sessionStartDate;
    }

    public boolean canSetRating() {
        return canSetRating;
    }

    public void setCanSetRating(boolean canSetRating) {
        this.canSetRating = canSetRating;
    }

    /**
     * Holds one of the COMPLETE_STATUS_ codes.
     */
    public int getCompleteStatus() {
        return completeStatus;
    }

    public void setCompleteStatus(int completeStatus) {
        this.completeStatus = completeStatus;
    }

}
