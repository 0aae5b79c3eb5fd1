package com.obleno.common.data;

/** GreenDay reply to a registration; Data holds the new client sn. */
public class RegisterResult {
    private int Code;
    private String Message;
    private DataBean Data;

    public int getCode() {
        return Code;
    }

    public String getMessage() {
        return Message;
    }

    public DataBean getData() {
        return Data;
    }

    public static class DataBean {
        private String ClientSn;

        public String getClientSn() {
            return ClientSn;
        }
    }
}
