package com.obleno.common.data;

/** GreenDay reply: Data tells whether the code was right. */
public class CheckVerificateCodeData {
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
