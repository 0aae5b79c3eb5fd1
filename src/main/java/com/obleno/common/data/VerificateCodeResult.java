package com.obleno.common.data;

/** GreenDay reply to a verification-code request; Data is the code id (VID) or, for a reset, the client sn. */
public class VerificateCodeResult {
    private int Code;
    private String Message;
    private String Data;

    public int getCode() {
        return Code;
    }

    public String getMessage() {
        return Message;
    }

    public String getData() {
        return Data;
    }
}
