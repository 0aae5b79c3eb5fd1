/*
 * Gson model of one recorded session: completion state, course text, class type, consultant
 * details, attendance figures and a rating flag. Each field carries @SerializedName with its own
 * name, so the Java fields can be renamed without changing the JSON keys they bind to. Gson fills
 * fields directly and leaves any key absent from the payload at the Java default of 0, false or
 * null. The class has no logic beyond its accessors.
 */
package com.obleno.common.data;

import com.google.gson.annotations.SerializedName;

public class RecordSessionInfoData {

    /**
     * completeStatus : 0 	int 完成状态：（0-完成，1未完成，-1本节课未学完，但生成了录屏）
     * isFavorite : true	boolean 是否是精品课程
     * title : U2 egg eye grapes 	String 课程说明
     * introduction : 顾问的介绍文字	String 顾问的介绍文字
     * classType : G	String 教室类型（G-班级课，S-旗舰X小班课，S-旗舰X小班课，VS-旗舰X1v1,
     * T-优惠购一对一，Teaching-教学大纲产品）
     * sessionSn : 1509120021   String 录屏课程SessionSn
     * consultantSn : 54920000  String 顾问Sn
     * period : 4	int 课程序列号
     * consultantImg : image.example/abc.jpg 	String 顾问头像
     * isAttend : true 	boolean 是否出席
     * attendSestime : 1  int 出席分钟数
     * materialSn : 4785 	String 教材Sn
     * attendDate : 1416758400000	long 出席日期
     * attendSesMinutes : 1	int 出席分钟数
     * consultantName : 顾问名字	String 顾问名字
     * attendLevel : 1	int 出席服务级别（1： On time 2： Fair 3： Abscent）
     */

    @SerializedName("completeStatus")
    private int completeStatus;
    /**
     * Setter setFavorite and getter isFavorite form the bean pair for a boolean property named
     * favorite; Gson ignores accessor names and binds by the annotation.
     */
    @SerializedName("isFavorite")
    private boolean isFavorite;
    @SerializedName("title")
    private String title;
    @SerializedName("introduction")
    private String introduction;
    @SerializedName("classType")
    private String classType;
    /**
     * A String, not a number, so leading zeros and long serials are kept as sent; it is null when
     * the key is missing.
     */
    @SerializedName("sessionSn")
    private String sessionSn;
    @SerializedName("consultantSn")
    private String consultantSn;
    @SerializedName("period")
    private int period;
    @SerializedName("consultantImg")
    private String consultantImg;
    @SerializedName("isAttend")
    private boolean isAttend;
    /**
     * Described above as attended minutes, the same as attendSesMinutes; the two come from
     * separate keys, and nothing here keeps them equal.
     */
    @SerializedName("attendSestime")
    private int attendSestime;
    @SerializedName("materialSn")
    private String materialSn;
    /**
     * Held as a long exactly as sent, for example 1416758400000 in the sample; no unit conversion
     * happens here.
     */
    @SerializedName("attendDate")
    private long attendDate;
    @SerializedName("attendSesMinutes")
    private int attendSesMinutes;
    @SerializedName("consultantName")
    private String consultantName;
    /**
     * Codes 1 to 3 per the list above; other values pass through unchecked.
     */
    @SerializedName("attendLevel")
    private int attendLevel;
    /**
     * Not in the sample list above; when a payload leaves it out it reads as false.
     */
    @SerializedName("canSetRating")
    private boolean canSetRating;


    /**
     * A missing key leaves 0, which the list above reads as complete, so an absent field and a
     * finished lesson look the same; the -1 case needs the signed int this field has.
     */
    public int getCompleteStatus() {
        return completeStatus;
    }

    public void setCompleteStatus(int completeStatus) {
        this.completeStatus = completeStatus;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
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

    public String getClassType() {
        return classType;
    }

    public void setClassType(String classType) {
        this.classType = classType;
    }

    public String getSessionSn() {
        return sessionSn;
    }

    public void setSessionSn(String sessionSn) {
        this.sessionSn = sessionSn;
    }

    public String getConsultantSn() {
        return consultantSn;
    }

    public void setConsultantSn(String consultantSn) {
        this.consultantSn = consultantSn;
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public String getConsultantImg() {
        return consultantImg;
    }

    public void setConsultantImg(String consultantImg) {
        this.consultantImg = consultantImg;
    }

    public boolean isAttend() {
        return isAttend;
    }

    public void setAttend(boolean isAttend) {
        this.isAttend = isAttend;
    }

    public int getAttendSestime() {
        return attendSestime;
    }

    public void setAttendSestime(int attendSestime) {
        this.attendSestime = attendSestime;
    }

    public String getMaterialSn() {
        return materialSn;
    }

    public void setMaterialSn(String materialSn) {
        this.materialSn = materialSn;
    }

    public long getAttendDate() {
        return attendDate;
    }

    public void setAttendDate(long attendDate) {
        this.attendDate = attendDate;
    }

    public int getAttendLevel() {
        return attendLevel;
    }

    public void setAttendLevel(int attendLevel) {
        this.attendLevel = attendLevel;
    }

    public String getConsultantName() {
        return consultantName;
    }

    public void setConsultantName(String consultantName) {
        this.consultantName = consultantName;
    }

    public int getAttendSesMinutes() {
        return attendSesMinutes;
    }

    public void setAttendSesMinutes(int attendSesMinutes) {
        this.attendSesMinutes = attendSesMinutes;
    }

    public boolean isCanSetRating() {
        return canSetRating;
    }

    public void setCanSetRating(boolean canSetRating) {
        this.canSetRating = canSetRating;
    }
}
