/*
 * Gson-mapped response for one cloud course's details. It has an envelope with a numeric Code, a
 * Data object, a timestamp and a message. The nested DataBean carries the course's topic,
 * category, banner and media links, consultant details, booking state, client count, upper limit
 * and start time. Envelope and bean both extend BaseEntry and only store values through getters
 * and setters.
 */
package com.obleno.common.data;

import com.google.gson.annotations.SerializedName;

public class CloudCourseDetailData extends BaseEntry {

    private int Code;

    @SerializedName("Data")
    private DataBean data;
    private long TimeStamp;
    private String Message;

    public String getMessage() {
        return Message;
    }

    public void setMessage(String Message) {
        this.Message = Message;
    }

    public long getTimeStamp() {
        return TimeStamp;
    }

    /**
     * setTimeStamp has int and long overloads that write the same long field. An int argument
     * widens to long without loss.
     */
    public void setTimeStamp(int TimeStamp) {
        this.TimeStamp = TimeStamp;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setTimeStamp(long timeStamp) {
        TimeStamp = timeStamp;
    }

    public int getCode() {
        return Code;
    }

    public void setCode(int code) {
        Code = code;
    }

    /**
     * Nested bean of course fields. Most of its keys are PascalCase; sessionStartTime is the
     * exception.
     */
    public static class DataBean extends BaseEntry {
        @SerializedName("ID")
        private int id;
        @SerializedName("Category")
        private String category;
        @SerializedName("NewBannerUrl")
        private String newBannerUrl;
        /**
         * The field and its key both use the spelling Avartar, so renaming only one of them breaks
         * the binding.
         */
        @SerializedName("ConsultantAvartar")
        private String consultantAvartar;
        @SerializedName("ConsultantLevelType")
        private String consultantLevelType;
        @SerializedName("Consultant")
        private String consultant;
        /**
         * ClientNum and UpperLimit are plain ints, and nothing here keeps one below the other.
         */
        @SerializedName("ClientNum")
        private int clientNum;
        @SerializedName("Topic")
        private String topic;
        @SerializedName("Introduction")
        private String introduction;
        @SerializedName("MediaTrackUrl")
        private String mediaTrackUrl;
        /**
         * SessionPeriod is an int, and this code states no unit for it.
         */
        @SerializedName("SessionPeriod")
        private int sessionPeriod;
        @SerializedName("MediaCode")
        private String mediaCode;
        /**
         * Gson sets isBooked through the field itself, so the isBooked and setBooked accessor
         * names do not affect parsing.
         */
        @SerializedName("IsBooked")
        private boolean isBooked;
        @SerializedName("ConsultantIntroduction")
        private String consultantIntroduction;
        @SerializedName("CourseType")
        private String courseType;

        @SerializedName("UpperLimit")
        private int upperLimit;

        /**
         * sessionStartTime is kept as a String, unlike the long timestamps, and uses a camelCase
         * key.
         */
        @SerializedName("sessionStartTime")
        private String sessionStartTime;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public String getNewBannerUrl() {
            return newBannerUrl;
        }

        public void setNewBannerUrl(String newBannerUrl) {
            this.newBannerUrl = newBannerUrl;
        }

        public String getConsultantAvartar() {
            return consultantAvartar;
        }

        public void setConsultantAvartar(String consultantAvartar) {
            this.consultantAvartar = consultantAvartar;
        }

        public String getConsultantLevelType() {
            return consultantLevelType;
        }

        public void setConsultantLevelType(String consultantLevelType) {
            this.consultantLevelType = consultantLevelType;
        }

        public String getConsultant() {
            return consultant;
        }

        public void setConsultant(String consultant) {
            this.consultant = consultant;
        }

        public int getClientNum() {
            return clientNum;
        }

        public void setClientNum(int clientNum) {
            this.clientNum = clientNum;
        }

        public String getTopic() {
            return topic;
        }

        public void setTopic(String topic) {
            this.topic = topic;
        }

        public String getIntroduction() {
            return introduction;
        }

        public void setIntroduction(String introduction) {
            this.introduction = introduction;
        }

        public String getMediaTrackUrl() {
            return mediaTrackUrl;
        }

        public void setMediaTrackUrl(String mediaTrackUrl) {
            this.mediaTrackUrl = mediaTrackUrl;
        }

        public int getSessionPeriod() {
            return sessionPeriod;
        }

        public void setSessionPeriod(int sessionPeriod) {
            this.sessionPeriod = sessionPeriod;
        }

        public String getMediaCode() {
            return mediaCode;
        }

        public void setMediaCode(String mediaCode) {
            this.mediaCode = mediaCode;
        }

        public boolean isBooked() {
            return isBooked;
        }

        public void setBooked(boolean booked) {
            isBooked = booked;
        }

        public String getConsultantIntroduction() {
            return consultantIntroduction;
        }

        public void setConsultantIntroduction(String consultantIntroduction) {
            this.consultantIntroduction = consultantIntroduction;
        }

        public String getCourseType() {
            return courseType;
        }

        public void setCourseType(String courseType) {
            this.courseType = courseType;
        }

        public int getUpperLimit() {
            return upperLimit;
        }

        public void setUpperLimit(int upperLimit) {
            this.upperLimit = upperLimit;
        }


        public String getSessionStartTime() {
            return sessionStartTime;
        }

        public void setSessionStartTime(String sessionStartTime) {
            this.sessionStartTime = sessionStartTime;
        }
    }
}
