// Stand-in for the TutorMeet+ live class SDK's settings (the SDK can't be had here).
package com.selmelia.siena;

public class SienaConfig {
    /** APM log upload ("…?id=…&info=…"), on the server named by the local host setting (renronex.local.host). */
    public static String APM_SERVICE_URI = System.getProperty("renronex.local.host", "") + "apm/log?";
    public static String LOG_SERVICE_URI = "";

    public static final String ROLE_COORDINATOR = "coordinator";
    public static final String ROLE_COHOST = "cohost";

    public static final String LEAVE_TYPE_EXIT = "exit";
    public static final String LEAVE_TYPE_FINISH = "finish";
    public static final String LEAVE_TYPE_ERROR = "error";
    public static final String LEAVE_TYPE_REPEAT = "repeat";
}
