package com.obleno.common.data;

/** Result of reporting a failed environment test. */
public class TestErrReasonData {
    private boolean result;

    public boolean isResult() {
        return result;
    }
}
