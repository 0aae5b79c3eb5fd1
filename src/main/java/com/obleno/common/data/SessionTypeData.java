/*
 * Maps a JSON object whose keys are numeric session-type codes written as strings onto named
 * string fields, for Gson to read. Each @SerializedName value is the exact JSON key that fills its
 * field, so Java field names can be renamed freely, but changing an annotation value changes which
 * key is read. With Gson's default handling, keys in the payload that are not declared here are
 * skipped, and a declared key missing from the payload leaves its field null. Gson reads and
 * writes the fields directly; the getters and setters only expose those fields to Java callers.
 */
package com.obleno.common.data;

import com.google.gson.annotations.SerializedName;

/**
 * This class implements neither Serializable nor Parcelable, unlike the other data classes in this
 * package, so it cannot be placed in an Intent or Bundle as it stands.
 */
public class SessionTypeData {
    /**
     * The keys here are not in numeric order. Gson matches by key name, so where a field sits in
     * the file has no effect on parsing.
     */
    @SerializedName("80")
    private String sessionType1on1_30min;

    @SerializedName("1")
    private String sessionType1_1;

    @SerializedName("77")
    private String sessionType_1_1_25minutes;

    @SerializedName("78")
    private String sessionType_VC_25minutes;

    @SerializedName("79")
    private String sessionType_SJ_1_1_25minutes;

    /**
     * Keys "2", "3", "4" and "6" each fill their own field. No field is declared for "5", so an
     * entry with that key is dropped when the JSON is parsed.
     */
    @SerializedName("2")
    private String sessionType1_2;
    @SerializedName("3")
    private String sessionType1_3;
    @SerializedName("4")
    private String sessionType1_4;
    @SerializedName("6")
    private String sessionType1_6;

    /**
     * The values are kept as plain strings, exactly as the payload sends them, with no conversion
     * or checking.
     */
    @SerializedName("10")
    private String sessionType10minutes;
    @SerializedName("20")
    private String sessionType20minutes;

    /**
     * this one is for 25 minutes class
     */
    @SerializedName("93")
    private String sessionType25minutes;
    /**
     * this one is for Right Now class.
     */
    @SerializedName("91")
    private String sessionTypeRightNow;
    /**
     * this one is for Lobby class
     */
    @SerializedName("99")
    private String sessionTypeLobby;

    /**
     * this one is for Toeic 1v1 class
     */
    @SerializedName("33")
    private String sessionTypeToeic1_1;
    /**
     * this one is for Toeic 45 minutes class
     */
    @SerializedName("34")
    private String sessionTypeToeic45min;
    /**
     * this one is for Toeic Lobby class
     */
    @SerializedName("35")
    private String sessionTypeToeicLobby;

    /**
     * The accessors below are not in field order. Each one only returns or replaces its own field,
     * and a setter changes Gson output only if the same instance is serialized afterwards.
     */
    public String getSessionType25minutes() {
        return sessionType25minutes;
    }

    public void setSessionType25minutes(String sessionType25minutes) {
        this.sessionType25minutes = sessionType25minutes;
    }

    /**
     * The underscore-separated accessor names match their field names, which matters only to Java
     * callers, not to the JSON mapping.
     */
    public String getSessionType_1_1_25minutes() {
        return sessionType_1_1_25minutes;
    }

    public void setSessionType_1_1_25minutes(String sessionType_1_1_25minutes) {
        this.sessionType_1_1_25minutes = sessionType_1_1_25minutes;
    }

    public String getSessionType_VC_25minutes() {
        return sessionType_VC_25minutes;
    }

    public void setSessionType_VC_25minutes(String sessionType_VC_25minutes) {
        this.sessionType_VC_25minutes = sessionType_VC_25minutes;
    }

    public String getSessionType_SJ_1_1_25minutes() {
        return sessionType_SJ_1_1_25minutes;
    }

    public void setSessionType_SJ_1_1_25minutes(String sessionType_SJ_1_1_25minutes) {
        this.sessionType_SJ_1_1_25minutes = sessionType_SJ_1_1_25minutes;
    }

    public String getSessionType1_1() {
        return sessionType1_1;
    }

    public void setSessionType1_1(String sessionType1_1) {
        this.sessionType1_1 = sessionType1_1;
    }

    public String getSessionType1_2() {
        return sessionType1_2;
    }

    public void setSessionType1_2(String sessionType1_2) {
        this.sessionType1_2 = sessionType1_2;
    }

    public String getSessionType1_3() {
        return sessionType1_3;
    }

    public void setSessionType1_3(String sessionType1_3) {
        this.sessionType1_3 = sessionType1_3;
    }

    public String getSessionType1_4() {
        return sessionType1_4;
    }

    public void setSessionType1_4(String sessionType1_4) {
        this.sessionType1_4 = sessionType1_4;
    }

    public String getSessionType1_6() {
        return sessionType1_6;
    }

    public void setSessionType1_6(String sessionType1_6) {
        this.sessionType1_6 = sessionType1_6;
    }

    public String getSessionType10minutes() {
        return sessionType10minutes;
    }

    public void setSessionType10minutes(String sessionType10minutes) {
        this.sessionType10minutes = sessionType10minutes;
    }

    public String getSessionType20minutes() {
        return sessionType20minutes;
    }

    public void setSessionType20minutes(String sessionType20minutes) {
        this.sessionType20minutes = sessionType20minutes;
    }

    public String getSessionType1on1_30min() {
        return sessionType1on1_30min;
    }

    public void setSessionType1on1_30min(String sessionType1on1_30min) {
        this.sessionType1on1_30min = sessionType1on1_30min;
    }

    public String getSessionTypeRightNow() {
        return sessionTypeRightNow;
    }

    public void setSessionTypeRightNow(String sessionTypeRightNow) {
        this.sessionTypeRightNow = sessionTypeRightNow;
    }

    public String getSessionTypeLobby() {
        return sessionTypeLobby;
    }

    public void setSessionTypeLobby(String sessionTypeLobby) {
        this.sessionTypeLobby = sessionTypeLobby;
    }

    public String getSessionTypeToeic1_1() {
        return sessionTypeToeic1_1;
    }

    public void setSessionTypeToeic1_1(String sessionTypeToeic1_1) {
        this.sessionTypeToeic1_1 = sessionTypeToeic1_1;
    }

    public String getSessionTypeToeic45min() {
        return sessionTypeToeic45min;
    }

    public void setSessionTypeToeic45min(String sessionTypeToeic45min) {
        this.sessionTypeToeic45min = sessionTypeToeic45min;
    }

    public String getSessionTypeToeicLobby() {
        return sessionTypeToeicLobby;
    }

    public void setSessionTypeToeicLobby(String sessionTypeToeicLobby) {
        this.sessionTypeToeicLobby = sessionTypeToeicLobby;
    }
}
