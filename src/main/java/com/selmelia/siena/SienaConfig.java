package com.selmelia.siena;

/** Service addresses of the class-room SDK. */
public class SienaConfig {
    /** APM log upload ("…?id=…&info=…"), on the server named by the local host setting (renronex.local.host). */
    public static String APM_SERVICE_URI = System.getProperty("renronex.local.host", "") + "apm/log?";
}
