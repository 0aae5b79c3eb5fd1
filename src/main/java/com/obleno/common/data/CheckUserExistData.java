package com.obleno.common.data;

/** GreenDay reply: Data tells whether the user exists. */
public class CheckUserExistData {
    private int Code;
    private String Message;
    private boolean Data;

    public int getCode() {
        return Code;
    }

    public String getMessage() {
        return Message;
    }

    public boolean isData() {
        return Data;
    }
}
