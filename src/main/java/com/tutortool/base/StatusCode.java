package com.tutortool.base;

import android.content.Context;

/**
 * Result code and message of a request; 100000 is success, the rest are the codes ErrorHandle
 * shows. Only plain fields, so it serialises with Gson.
 */
public class StatusCode {
    public static final int OK = 100000;
    public static final int SILENT = -1;
    public static final int NO_NETWORK = 90003;
    public static final int TIMEOUT = 90004;
    public static final int SERVER_ERROR = 90006;
    public static final int PARSE_ERROR = 90007;
    public static final int MISS_USER_INFO = 100006;
    public static final int RELOGIN = 100013;

    public int code = OK;
    public String msg = "";

    public StatusCode(Context context) {
    }

    public StatusCode set(int code, String msg) {
        this.code = code;
        this.msg = msg;
        return this;
    }

    /** No signed-in user: the request could not be made. */
    public StatusCode missUserInfo() {
        return set(MISS_USER_INFO, "missing user info");
    }
}
