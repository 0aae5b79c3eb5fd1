package com.obleno.common.data;

import java.io.Serializable;

/** Base of the GreenDay bodies and replies sent through Retrofit: the reply code. */
public class BaseEntry implements Serializable {
    private int Code;

    public int getCode() {
        return Code;
    }
}
