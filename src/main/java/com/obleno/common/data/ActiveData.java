/*
 * Reply body listing activities and notices: a code, a message and a list of entries, each pairing
 * an activity type and id with an Active holding display texts, a background image, button text
 * and a jump link. The fields are private with getters only and no setters or constructors, so
 * they can only be filled by reflection, and any field the reply leaves out stays null or 0.
 */
package com.obleno.common.data;

import java.util.List;
import java.io.Serializable;

/** GreenDay reply listing the activities and notices to show. */
public class ActiveData {
    private int Code;
    private String Message;
    private List<DataBean> Data;

    public int getCode() {
        return Code;
    }

    public String getMessage() {
        return Message;
    }

    public List<DataBean> getData() {
        return Data;
    }

    /**
     * Returns the same list as getData.
     */
    public List<DataBean> getDataBeans() {
        return Data;
    }

    /**
     * Entries and their Active content implement Serializable, though the enclosing ActiveData
     * does not.
     */
    public static class DataBean implements Serializable {
        private int ActivityType;
        private int ActivityId;
        private Active Active;

        public int getActivityType() {
            return ActivityType;
        }

        public int getActivityId() {
            return ActivityId;
        }

        public Active getActive() {
            return Active;
        }
    }

    /**
     * Display content of one activity; every field is a string, and each one is null when not
     * supplied.
     */
    public static class Active implements Serializable {
        private String Title;
        private String SubTitle;
        private String Content;
        private String Tip;
        private String NoticeNo;
        private String JumpUrl;
        private String NativeTitle;
        private String BackgroundImage;
        private String ButtonText;

        public String getTitle() {
            return Title;
        }

        public String getSubTitle() {
            return SubTitle;
        }

        public String getContent() {
            return Content;
        }

        public String getTip() {
            return Tip;
        }

        public String getNoticeNo() {
            return NoticeNo;
        }

        public String getJumpUrl() {
            return JumpUrl;
        }

        public String getNativeTitle() {
            return NativeTitle;
        }

        public String getBackgroundImage() {
            return BackgroundImage;
        }

        public String getButtonText() {
            return ButtonText;
        }
    }
}
