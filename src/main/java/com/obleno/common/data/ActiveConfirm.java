package com.obleno.common.data;

/** GreenDay reply to an agreement. */
public class ActiveConfirm {
    private int Code;
    private String Message;

    public int getCode() {
        return Code;
    }

    public String getMessage() {
        return Message;
    }
}
