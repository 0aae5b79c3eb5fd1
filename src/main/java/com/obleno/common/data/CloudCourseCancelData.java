/*
 * Gson-mapped cancellation response. It has a top-level envelope with a Data object, a timestamp
 * and a message, and a nested DataBean with a status, plain and JSON result strings and an error
 * code. Both classes extend BaseEntry.
 */
package com.obleno.common.data;

import com.google.gson.annotations.SerializedName;

public class CloudCourseCancelData extends BaseEntry {

    /**
     * The Java field is named datas but binds to the JSON key Data.
     */
    @SerializedName("Data")
    private DataBean datas;
    private long TimeStamp;
    private String Message;

    public DataBean getDatas() {
        return datas;
    }

    public void setDatas(DataBean datas) {
        this.datas = datas;
    }

    /**
     * setTimeStamp is overloaded for long and int, and both overloads store into the same long
     * field.
     */
    public void setTimeStamp(long timeStamp) {
        TimeStamp = timeStamp;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String Message) {
        this.Message = Message;
    }

    public long getTimeStamp() {
        return TimeStamp;
    }

    public void setTimeStamp(int TimeStamp) {
        this.TimeStamp = TimeStamp;
    }


    public static class DataBean extends BaseEntry {
        @SerializedName("Status")
        private String status;
        @SerializedName("PlainResult")
        private String plainResult;
        @SerializedName("JsonResult")
        private String jsonResult;
        @SerializedName("ErrCode")
        private String errCode;

        /**
         * The accessors are named getStatu and setStatu, but they read and write the field bound
         * to the Status key.
         */
        public String getStatu() {
            return status;
        }

        public void setStatu(String status) {
            this.status = status;
        }

        public String getPlainResult() {
            return plainResult;
        }

        public void setPlainResult(String plainResult) {
            this.plainResult = plainResult;
        }

        public String getJsonResult() {
            return jsonResult;
        }

        public void setJsonResult(String jsonResult) {
            this.jsonResult = jsonResult;
        }

        public String getErrCode() {
            return errCode;
        }

        public void setErrCode(String errCode) {
            this.errCode = errCode;
        }
    }
}
