/*
 * Gson maps the reply envelope of either backend onto one status code and one message, and
 * getStatus packs them into a Status for callers.
 */
package com.ralbevo.androidcore.apisdk.http;

import com.google.gson.annotations.SerializedName;

/**
 * Envelope of the backend's replies: mobapi sends "status"/"msg", GreenDay "Code"/"Message";
 * 100000 is success on both.
 */
public class Entry {
    public static final int SUCCESS = 100000;

    /**
     * Gson fills this from status or Code. A reply with neither leaves it 0, which isSuccess
     * treats as failure.
     */
    @SerializedName(value = "status", alternate = {"Code"})
    private int status;
    @SerializedName(value = "msg", alternate = {"Message"})
    private String msg;

    public Status getStatus() {
        return new Status(status, msg);
    }

    public boolean isSuccess() {
        return status == SUCCESS;
    }

    public static class Status {
        /**
         * Client-side codes, used with the Status constructor when no usable reply was received.
         */
        public static final int JSON_PARSER_ERROR = -2;
        public static final int NETWORK_ERROR = 90003;

        private final int code;
        private final String msg;

        public Status(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        public static Status createJsonParserError() {
            return new Status(JSON_PARSER_ERROR, "json parser error");
        }
    }
}
