package com.obleno.common.data;

/** Result of reporting a passed environment test. */
public class TestPassData {
    private boolean result;

    public boolean isResult() {
        return result;
    }
}
