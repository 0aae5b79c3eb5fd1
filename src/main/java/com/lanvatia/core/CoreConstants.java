package com.lanvatia.core;

import com.lanvatia.cube.util.BuildType;

public class CoreConstants {

    public static final String SDK_TYPE = "4";
    /**
     * 版本号
     */
    public static final String VERSION = "1.0";

    /**
     * Represents a maximum short value
     */
    public static final int MAX_SHORT_VALUE = 32767;

    /**
     * log等级设置
     */
    public static BuildType logLevel = BuildType.debug;

    public static boolean debugEnabled = true;

    /**
     * The mutable statics below are shared process-wide and are not synchronized here.
     */
    public static int sessionCount = 0;

    public static int errorCount = 0;

    public static String extraInfo = "";

    /**
     * MAX_RETRY_COUNT allows at most three retries.
     */
    public static final int MAX_RETRY_COUNT = 3;

}
