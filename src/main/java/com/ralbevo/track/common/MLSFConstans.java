package com.ralbevo.track.common;

public class MLSFConstans {
    /** Local test mode: uploads go to the collector of the local test network and are logged. */
    public static boolean MODE_NETWORK_LOCAL_TEST = false;
    /** Master switch: off, nothing is uploaded. */
    public static boolean MODE_IS_WORK = true;

    /** The given production host, or this machine when the local host setting is made. */
    public static String host(String production) {
        String local = System.getProperty("renronex.local.host");
        return local == null || local.isEmpty() ? production : local;
    }
}
