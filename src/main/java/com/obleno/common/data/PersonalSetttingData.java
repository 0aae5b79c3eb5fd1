/*
 * Wraps an integer status, a message and a DataBean of profile strings: head image URL, name,
 * level, total class hours and average score. The data field is null when not set.
 */
package com.obleno.common.data;

/** mobapi reply with the profile header of the personal center. */
public class PersonalSetttingData {
    private int status;
    private String msg;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String headImgUrl;
        private String name;
        private String level;
        /**
         * The hour total and the average score are text, so they need parsing before any sum or
         * comparison.
         */
        private String totalAttendClassHour;
        private String avgAttendClassShowScore;

        public String getHeadImgUrl() {
            return headImgUrl;
        }

        public String getName() {
            return name;
        }

        public String getLevel() {
            return level;
        }

        public String getTotalAttendClassHour() {
            return totalAttendClassHour;
        }

        public String getAvgAttendClassShowScore() {
            return avgAttendClassShowScore;
        }
    }
}
